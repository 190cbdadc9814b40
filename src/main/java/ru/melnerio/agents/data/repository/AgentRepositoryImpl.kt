/*
 * Converts bridge HTTP and SSE responses into domain models and turns transport failures into
 * AppError. Each suspend method runs its API call inside call: HttpException goes through
 * mapHttpCode, IOException and other exceptions become AppError.Network, and an AppError passes
 * through unchanged. Avatar and attachment URLs are resolved against the bridge address saved in
 * the session at the moment of mapping. A 401 clears the stored session before Unauthorized is
 * thrown.
 */
package ru.melnerio.agents.data.repository

import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import retrofit2.HttpException
import ru.melnerio.agents.data.local.mimeFromExtension
import ru.melnerio.agents.data.remote.AgentDto
import ru.melnerio.agents.data.remote.AttachmentDto
import ru.melnerio.agents.data.remote.ErrorDto
import ru.melnerio.agents.data.remote.HistoryItemDto
import ru.melnerio.agents.data.remote.MelnerioApi
import ru.melnerio.agents.data.remote.SendRequestDto
import ru.melnerio.agents.data.remote.SendResponseDto
import ru.melnerio.agents.data.remote.SseClient
import ru.melnerio.agents.data.remote.SseEvent
import ru.melnerio.agents.data.remote.SupportRequestDto
import ru.melnerio.agents.data.remote.UploadRequestDto
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.model.AgentModel
import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.model.SendResult
import ru.melnerio.agents.domain.model.StreamEvent
import ru.melnerio.agents.domain.model.UploadResult
import ru.melnerio.agents.domain.model.attachmentKindOf
import ru.melnerio.agents.domain.repository.AgentRepository
import ru.melnerio.agents.domain.repository.SessionRepository
import ru.melnerio.agents.util.FileFormat
import ru.melnerio.agents.util.FileUrl
import ru.melnerio.agents.util.TimeFormat

/** DTO моста → доменные модели; относительные ссылки разрешаются от адреса моста. */
private fun AgentDto.toDomain(bridgeBaseUrl: String): Agent = Agent(
    id,
    name,
    role,
    parseModel(model),
    parseStatus(status),
    "bridge",
    avatar?.takeIf { it.isNotBlank() }?.let { FileUrl.resolve(bridgeBaseUrl, it) },
)

/**
 * A null attachments list becomes an empty one, and each attachment URL is resolved against the
 * bridge base.
 */
private fun SendResponseDto.toDomain(bridgeBaseUrl: String): SendResult = SendResult(
    reply,
    (attachments ?: emptyList()).map { it.toDomain(bridgeBaseUrl) },
    // Пустое время ответа заменяется текущим.
    ts.ifBlank { TimeFormat.nowClock() },
    session,
)

internal fun HistoryItemDto.toDomain(): ChatMessage = ChatMessage(
    if (role == "user") ChatRole.USER else ChatRole.AGENT,
    text,
    TimeFormat.clock(ts),
    // В истории есть только имена файлов: тип определяется по расширению.
    (attachments ?: emptyList()).map { name ->
        val mime = mimeFromExtension(name.substringAfterLast('.', ""))
        // The id and url stay empty because a history item holds only a file name. For example,
        // "report.pdf" gives the extension "pdf", while a name without a dot gives an empty
        // extension.
        Attachment("", FileFormat.kindFromMime(mime), name, "", mime)
    },
)

private fun AttachmentDto.toDomain(bridgeBaseUrl: String): Attachment = Attachment(
    id,
    attachmentKindOf(kind),
    name,
    FileUrl.resolve(bridgeBaseUrl, url),
    mime,
    sizeBytes,
)

/**
 * The order of checks matters. A value containing both "sonnet" and "opus" maps to SONNET because
 * that check runs first. A blank value maps to OFFLINE, and any other non-blank value falls back
 * to OPUS.
 */
private fun parseModel(raw: String): AgentModel = when {
    raw.contains("sonnet", ignoreCase = true) -> AgentModel.SONNET
    raw.contains("opus", ignoreCase = true) -> AgentModel.OPUS
    raw.isBlank() -> AgentModel.OFFLINE
    else -> AgentModel.OPUS
}

/**
 * The match ignores case and uses the root locale, so "Online" maps to ONLINE. Unknown or empty
 * statuses count as OFFLINE.
 */
private fun parseStatus(raw: String): AgentStatus = when (raw.lowercase(Locale.ROOT)) {
    "active", "online" -> AgentStatus.ONLINE
    "busy" -> AgentStatus.BUSY
    else -> AgentStatus.OFFLINE
}

/** Все ошибки транспорта/мапинга сводятся к [AppError]. */
@Singleton
class AgentRepositoryImpl @Inject constructor(
    private val api: MelnerioApi,
    private val sse: SseClient,
    private val session: SessionRepository,
    private val json: Json,
) : AgentRepository {

    /**
     * Returns an empty string when no bridge is saved, and FileUrl.resolve then receives that
     * empty base.
     */
    internal fun base(): String = session.bridge.value?.url.orEmpty()

    override suspend fun getAgents(): List<Agent> = call {
        // The base is read once, so every agent in one response resolves against the same bridge.
        val url = base()
        api.agents().map { it.toDomain(url) }
    }

    override suspend fun send(agentId: String, text: String, session: String?): SendResult = call {
        api.send(agentId, SendRequestDto(text, session)).toDomain(base())
    }

    /**
     * This method is not wrapped in call. An SSE Error becomes a Failure event, while an HTTP code
     * is thrown as the AppError from mapHttpCode, including the session reset on 401. Exceptions
     * raised by sse.stream itself pass through unmapped.
     */
    override fun stream(agentId: String, text: String, session: String?): Flow<StreamEvent> =
        sse.stream(agentId, text, session).map { ev ->
            when (ev) {
                is SseEvent.Delta -> StreamEvent.Delta(ev.text)
                is SseEvent.Done -> StreamEvent.Done(ev.payload.toDomain(base()))
                is SseEvent.Error -> StreamEvent.Failure(ev.message)
                is SseEvent.HttpError -> throw mapHttpCode(ev.code, parseErrorText(ev.body))
            }
        }

    override suspend fun history(agentId: String): List<ChatMessage> = call {
        api.history(agentId).map { it.toDomain() }
    }

    override suspend fun upload(
        agentId: String,
        filename: String,
        contentBase64: String,
        message: String,
        session: String?,
    ): UploadResult = call {
        val resp = api.upload(
            agentId,
            UploadRequestDto(filename, contentBase64, message, session),
        )
        // The timestamp is the local clock when the reply arrives, not a value sent by the server.
        UploadResult(reply = resp.reply, session = resp.session, ts = TimeFormat.nowClock())
    }

    override suspend fun sendSupport(note: String): String = call {
        val reply = api.support(SupportRequestDto(note))
        // A blank server message is replaced with a fixed confirmation text.
        reply.message.ifBlank { "Сигнал поддержке отправлен, скоро подключимся" }
    }

    // --- обобщённая обёртка ошибок транспорта ---
    private inline fun <T> call(block: () -> T): T = try {
        // Because the function is inline, block can make the caller's suspend calls.
        block()
    } catch (e: HttpException) {
        throw mapHttp(e)
    } catch (e: IOException) {
        throw AppError.Network
    } catch (e: AppError) {
        // An AppError raised inside block is rethrown as it is, so the generic Exception branch
        // below does not turn it into Network.
        throw e
    } catch (e: Exception) {
        throw AppError.Network
    }

    private fun mapHttp(e: HttpException): AppError =
        mapHttpCode(e.code(), parseError(e.response()?.errorBody()))

    /** Маппинг кода статуса → [AppError]. */
    internal fun mapHttpCode(code: Int, msg: String?): AppError = when (code) {
        // runBlocking holds the calling thread until the session is cleared, so bridge is already
        // null by the time Unauthorized reaches the caller.
        401 -> {
            // сессия сбрасывается перед возвратом ошибки авторизации
            runBlocking { session.clear() }
            AppError.Unauthorized
        }
        404 -> AppError.NotFound(msg ?: "Агент не найден")
        429 -> AppError.Server(msg ?: "Слишком много запросов, подождите минуту")
        // Both 400 and 413 map to BadRequest, and 502–504 map to ConnectorError. A code that is
        // not listed maps to Server with the code in its text; for example, 500 gives "Ошибка
        // моста (500)".
        400 -> AppError.BadRequest(msg ?: "Некорректный запрос")
        413 -> AppError.BadRequest(msg ?: "Файл слишком большой (лимит 25 МБ)")
        502, 503, 504 -> AppError.ConnectorError(msg ?: "Агент сейчас недоступен, попробуйте ещё раз")
        else -> AppError.Server(msg ?: "Ошибка моста ($code)")
    }

    /** Извлекает `error` из тела ошибки `{"error":"…"}`. */
    private fun parseError(body: ResponseBody?): String? = try {
        // If reading or parsing the body fails, the result is null, so mapHttpCode falls back to
        // its default message.
        body?.string()?.let(::parseErrorText)
    } catch (e: Exception) {
        null
    }

    internal fun parseErrorText(raw: String?): String? = try {
        // Blank input, malformed JSON or a blank error field each give null. For example,
        // {"error":"quota"} gives "quota".
        raw?.takeIf { it.isNotBlank() }?.let { json.decodeFromString(ErrorDto.serializer(), it).error.ifBlank { null } }
    } catch (e: Exception) {
        null
    }
}
