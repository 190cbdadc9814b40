package ru.melnerio.agents.util

import java.util.Locale
import ru.melnerio.agents.domain.model.AttachmentKind

/** Attachment kind by MIME type and human-readable file sizes. */
object FileFormat {
    private val archives = listOf("zip", "x-tar", "gzip", "x-gzip", "x-7z-compressed", "x-rar-compressed", "vnd.rar", "x-bzip2")
    private val docs = listOf("pdf", "msword", "rtf", "vnd.openxmlformats-officedocument", "vnd.ms-", "vnd.oasis.opendocument")

    fun kindFromMime(mime: String): AttachmentKind {
        val m = mime.lowercase(Locale.ROOT)
        val sub = m.substringAfter("application/", "")
        return when {
            m.startsWith("image/") -> AttachmentKind.IMAGE
            m.startsWith("video/") -> AttachmentKind.VIDEO
            m.startsWith("audio/") -> AttachmentKind.AUDIO
            m.startsWith("text/") || sub == "json" || sub == "xml" -> AttachmentKind.TEXT
            sub in archives -> AttachmentKind.ARCHIVE
            docs.any { sub.startsWith(it) } -> AttachmentKind.DOC
            else -> AttachmentKind.OTHER
        }
    }

    fun humanSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
        else -> String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024))
    }
}
