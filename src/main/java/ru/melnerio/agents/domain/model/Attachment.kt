package ru.melnerio.agents.domain.model

/** Файл во вложении сообщения; скачивается по [url]. */
data class Attachment(
    val id: String,
    val kind: AttachmentKind,
    val name: String,
    val url: String,
    val mime: String,
    val sizeBytes: Long = 0,
)
