package ru.melnerio.agents.presentation.chat

import java.io.File

/** Локальный файл, который экран чата должен открыть во внешнем приложении. */
data class OpenFileEvent(val file: File)
