package ru.melnerio.agents.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.StoredFile
import ru.melnerio.agents.util.FileFormat

/**
 * Скачанные вложения в filesDir/files: `<id>/<имя>` или просто `<имя>`, если id нет.
 * Загрузка идёт через клиент приложения (HostInterceptor подставляет ключ моста).
 */
@Singleton
class FileStore @Inject constructor(
    @ApplicationContext context: Context,
    private val okHttpClient: OkHttpClient,
) {
    /**
     * Every stored attachment lives under this one directory; list() and the name search below
     * walk it recursively.
     */
    private val root = File(context.filesDir, "files")

    /** Without an id (history names only the file) the newest stored file of that name is the copy. */
    fun localFileFor(att: Attachment): File? {
        val file = fileFor(att)
        // With an id the path is exact, so a missing file means not downloaded. The name search
        // runs only for id-less attachments whose direct path is absent.
        if (file.isFile || att.id.isNotBlank()) return file.takeIf { it.isFile }
        // The same name may sit under several id folders; the most recently modified wins, null if
        // none.
        return root.walkTopDown().filter { it.isFile && it.name == file.name }.maxByOrNull { it.lastModified() }
    }

    suspend fun download(att: Attachment): File = withContext(Dispatchers.IO) {
        val target = fileFor(att)
        okHttpClient.newCall(Request.Builder().url(att.url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            val body = resp.body ?: throw IOException("Empty body")
            // Created only after a successful response, so a failed request leaves no empty folder
            // behind.
            target.parentFile?.mkdirs()
            try {
                body.byteStream().use { input -> target.outputStream().use { input.copyTo(it) } }
            } catch (e: IOException) {
                // A partial copy is removed, so localFileFor never returns a truncated file.
                target.delete()
                throw e
            }
        }
        target
    }

    /** Сохранённые файлы, новые первыми. */
    fun list(): List<StoredFile> = root.walkTopDown().filter { it.isFile }.map { f ->
        val mime = mimeFromExtension(f.extension)
        StoredFile(f.name, f.absolutePath, mime, FileFormat.kindFromMime(mime), f.length(), f.lastModified())
    }.sortedByDescending { it.modifiedAt }.toList()

    fun delete(path: String): Boolean = File(path).delete()

    private fun fileFor(att: Attachment): File {
        // A blank name falls back to the id. Sanitising stops either from adding path levels:
        // "../a/b.txt" becomes "_a_b.txt". Both blank gives root/file.
        val name = safe(att.name.ifBlank { att.id })
        return if (att.id.isBlank()) File(root, name) else File(File(root, safe(att.id)), name)
    }

    /** Оставляет буквы, цифры, точку, пробел, '_' и '-'; ведущие точки убираются. */
    private fun safe(s: String): String = s.replace(Regex("[^\\p{L}\\p{N}. _-]"), "_").trimStart('.').ifBlank { "file" }
}
