package ru.melnerio.agents.domain.model

/** Файл из локального хранилища. */
data class StoredFile(
    val name: String,
    val absolutePath: String,
    val mime: String,
    val kind: AttachmentKind,
    val sizeBytes: Long,
    val modifiedAt: Long,
)
