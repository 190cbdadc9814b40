/*
 * Loads a user-picked content Uri on the IO dispatcher into a PickedFile. It looks up the display
 * name through the content resolver and copies the stream into memory under a size cap. It returns
 * the bytes as single-line base64 together with their byte count.
 */
package ru.melnerio.agents.data.local

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AttachmentReader @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Читает файл по Uri целиком в base64 + метаданные. */
    suspend fun read(uri: Uri): PickedFile = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        // The name falls back to "file" when the query returns no cursor, no DISPLAY_NAME column,
        // no rows or a blank value.
        val name = resolver.query(uri, null, null, null, null)?.use { cur ->
            val idx = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0 && cur.moveToFirst()) cur.getString(idx) else null
        }?.takeIf { it.isNotBlank() } ?: "file"

        // A null stream from the resolver becomes an IOException rather than an empty result.
        val bytes = resolver.openInputStream(uri)?.use { input ->
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(64 * 1024)
            var total = 0L
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                total += n
                // The check runs before each chunk is copied, so reading stops as soon as the
                // running total passes the cap instead of buffering the whole stream first. A file
                // of exactly MAX_BYTES is accepted.
                if (total > MAX_BYTES) throw FileTooLargeException(MAX_BYTES)
                out.write(buffer, 0, n)
            }
            out.toByteArray()
        } ?: throw IOException("Cannot open $uri")

        // A readable but zero-length stream is rejected rather than returned as an empty
        // attachment.
        if (bytes.isEmpty()) throw IOException("Empty file")
        PickedFile(
            name = name,
            sizeBytes = bytes.size.toLong(),
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP),
        )
    }

    companion object {
        /**
         * 25 * 1024 * 1024 = 26,214,400 bytes.
         */
        const val MAX_BYTES: Long = 25 * 1024 * 1024
    }
}
