/*
 * Persists each agent's chat as one JSON file under filesDir/chats and publishes a per-agent
 * summary of the latest message as a StateFlow. Mutations take a shared lock, re-read the file,
 * build an updated StoredChat and write it back through a temp file. The recent map is built from
 * the saved files once at construction and then patched by append, replaceHistory and clear. The
 * two extension functions at the end convert between ChatMessage and StoredMessage at the storage
 * boundary.
 */
package ru.melnerio.agents.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.AttachmentKind
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.model.attachmentKindOf

/**
 * Хранилище переписок на устройстве (JSON-файл на агента в filesDir/chats) + "последние чаты"
 * (recent) для главного экрана.
 *
 * При каждой записи чат обрезается до последних [MAX_MESSAGES] сообщений.
 */
@Singleton
class ChatStore @Inject constructor(
    @ApplicationContext context: Context,
    private val json: Json,
) {
    /**
     * Created eagerly so later temp-file writes have a directory to go into.
     */
    private val dir: File = File(context.filesDir, "chats").also { if (!it.exists()) it.mkdirs() }
    /**
     * Serializes read-modify-write cycles, so two concurrent appends cannot both read the same
     * file and drop one message.
     */
    private val lock = Any()

    /** Последнее сообщение каждого агента для главного экрана. */
    private val _recent = MutableStateFlow<Map<String, RecentEntry>>(emptyMap())
    val recent: StateFlow<Map<String, RecentEntry>> = _recent.asStateFlow()

    init {
        rebuildRecent()
    }

    /**
     * Reads from disk on every call; a missing or unparsable file yields an empty list.
     */
    fun messages(agentId: String): List<ChatMessage> = read(agentId).messages.map { it.toDomain() }

    fun session(agentId: String): String = read(agentId).session

    /** Запоминает сессию чата; пустую игнорирует. */
    fun setSession(agentId: String, session: String) {
        if (session.isBlank()) return
        synchronized(lock) {
            val cur = read(agentId)
            if (cur.session != session) write(agentId, cur.copy(session = session))
        }
    }

    /** Дописывает одно сообщение (пользователя или агента). */
    fun append(agentId: String, message: ChatMessage) {
        synchronized(lock) {
            val cur = read(agentId)
            // Example: with 500 stored messages, appending one keeps the newest 500 and drops the
            // oldest.
            val merged = (cur.messages + message.toStored()).takeLast(MAX_MESSAGES)
            write(agentId, cur.copy(messages = merged, updatedAt = System.currentTimeMillis()))
            // Recent is published under the same lock, so concurrent appends neither lose an
            // entry nor publish an older message as the latest.
            publishRecent(agentId, message)
        }
    }

    /** Полностью заменяет историю чата, сохраняя последние [MAX_MESSAGES] сообщений. */
    fun replaceHistory(agentId: String, messages: List<ChatMessage>) {
        synchronized(lock) {
            val cur = read(agentId)
            write(
                agentId,
                cur.copy(
                    messages = messages.takeLast(MAX_MESSAGES).map { it.toStored() },
                    updatedAt = System.currentTimeMillis(),
                ),
            )
            // An empty list leaves the existing recent entry as it was, even though the stored
            // history is now empty.
            messages.lastOrNull()?.let { publishRecent(agentId, it) }
        }
    }

    fun clear(agentId: String) {
        synchronized(lock) { fileFor(agentId).delete() }
        // Drops the agent from the recent map so the home screen stops listing it.
        _recent.value = _recent.value - agentId
    }

    private fun read(agentId: String): StoredChat {
        val file = fileFor(agentId)
        if (!file.exists()) return StoredChat()
        return try {
            json.decodeFromString(StoredChat.serializer(), file.readText())
        } catch (_: Exception) {
            StoredChat()
        }
    }

    private fun write(agentId: String, chat: StoredChat) {
        try {
            // The full JSON goes to a sibling .tmp file first and is then renamed over the target,
            // so a failure mid-write leaves the previous file in place.
            val tmp = File(dir, fileFor(agentId).name + ".tmp")
            tmp.writeText(json.encodeToString(StoredChat.serializer(), chat))
            tmp.renameTo(fileFor(agentId))
        } catch (_: Exception) {
            // ошибки записи кэша чата игнорируются
        }
    }

    private fun fileFor(agentId: String): File {
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore; for example, "team/alpha 1" maps to team_alpha_1.json.
        val safe = agentId.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return File(dir, "$safe.json")
    }

    private fun publishRecent(agentId: String, message: ChatMessage) {
        // The preview is the message text, or the first attachment's name when the text is blank,
        // cut to 80 characters; for example, empty text with a "report.pdf" attachment shows
        // report.pdf.
        val preview = message.text.ifBlank { message.attachments.firstOrNull()?.name ?: "" }.take(80)
        _recent.value = _recent.value + (
            agentId to RecentEntry(agentId = agentId, preview = preview, lastMessageAt = message.ts, updatedAt = System.currentTimeMillis())
        )
    }

    /** При создании собирает последнее сообщение каждого сохранённого чата. */
    private fun rebuildRecent() {
        val map = LinkedHashMap<String, RecentEntry>()
        dir.listFiles().orEmpty()
            .filter { it.isFile && it.extension == "json" }
            .forEach { f ->
                val agentId = f.nameWithoutExtension
                // Files that fail to parse or hold no messages get no recent entry.
                val chat = try {
                    json.decodeFromString(StoredChat.serializer(), f.readText())
                } catch (_: Exception) {
                    return@forEach
                }
                val last = chat.messages.lastOrNull() ?: return@forEach
                val preview = last.text.ifBlank { last.attachments.firstOrNull()?.name ?: "" }.take(80)
                map[agentId] = RecentEntry(agentId, preview, last.ts, chat.updatedAt)
            }
        _recent.value = map
    }

    private companion object {
        const val MAX_MESSAGES = 500
    }
}

/**
 * Any role other than USER is stored as "agent", and attachment kinds are stored by their enum
 * name.
 */
internal fun ChatMessage.toStored(): StoredMessage = StoredMessage(
    role = if (role == ChatRole.USER) "user" else "agent",
    text = text,
    ts = ts,
    attachments = attachments.map {
        StoredAttachment(it.id, it.kind.name, it.name, it.url, it.mime, it.sizeBytes)
    },
)

/**
 * Only the exact string "user" maps back to USER; every other stored value becomes AGENT.
 */
internal fun StoredMessage.toDomain(): ChatMessage = ChatMessage(
    role = if (role == "user") ChatRole.USER else ChatRole.AGENT,
    text = text,
    ts = ts,
    attachments = attachments.map { att ->
        Attachment(
            att.id,
            // неизвестное имя enum разбирается через attachmentKindOf
            runCatching { AttachmentKind.valueOf(att.kind) }.getOrElse { attachmentKindOf(att.kind) },
            att.name,
            att.url,
            att.mime,
            att.sizeBytes,
        )
    },
)
