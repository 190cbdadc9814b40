package ru.melnerio.agents.data.local

import kotlinx.serialization.Serializable

/** Вложение сохранённого сообщения; [kind] — имя AttachmentKind. */
@Serializable
data class StoredAttachment(
    val id: String = "",
    val kind: String = "",
    val name: String = "",
    val url: String = "",
    val mime: String = "",
    val sizeBytes: Long = 0,
)
