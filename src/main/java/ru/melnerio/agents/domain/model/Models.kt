package ru.melnerio.agents.domain.model

/** Тип вложения по строковому виду; неизвестные значения дают OTHER. */
fun attachmentKindOf(raw: String): AttachmentKind = when (raw.lowercase()) {
    "image" -> AttachmentKind.IMAGE
    "video" -> AttachmentKind.VIDEO
    "audio" -> AttachmentKind.AUDIO
    "archive" -> AttachmentKind.ARCHIVE
    "document" -> AttachmentKind.DOC
    "text" -> AttachmentKind.TEXT
    else -> AttachmentKind.OTHER
}
