package ru.melnerio.agents.data.local

/** Выбранный пользователем файл: имя, размер и содержимое в base64. */
data class PickedFile(val name: String, val sizeBytes: Long, val base64: String)
