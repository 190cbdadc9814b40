/*
 * Maps a file extension to a MIME type. The platform MimeTypeMap is asked first, then the small
 * fixed table below, and anything still unknown becomes a generic binary type.
 */
package ru.melnerio.agents.data.local

import android.webkit.MimeTypeMap

/**
 * Fallback consulted only when the platform table returns null; keys are lowercase and have no
 * dot.
 */
private val COMMON_MIME = mapOf(
    "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
    "webp" to "image/webp", "pdf" to "application/pdf", "txt" to "text/plain", "md" to "text/markdown",
    "csv" to "text/csv", "json" to "application/json", "html" to "text/html", "zip" to "application/zip",
    "mp3" to "audio/mpeg", "wav" to "audio/wav", "ogg" to "audio/ogg", "mp4" to "video/mp4",
)

/** MIME по расширению без точки; неизвестное или пустое — application/octet-stream. */
fun mimeFromExtension(ext: String): String {
    // Lowercasing lets "PNG" and "png" resolve the same way, e.g. "PNG" → "png" → "image/png".
    val e = ext.lowercase()
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(e) ?: COMMON_MIME[e] ?: "application/octet-stream"
}
