/*
 * Streams an agent's reply as server-sent events. `stream` posts the message and session as JSON,
 * reads the response line by line and groups `event:` and `data:` fields into frames. It hands
 * each complete frame to `dispatch`, which decodes it into an `SseEvent`. A failed status or a
 * missing body yields one error event and ends the flow.
 */
package ru.melnerio.agents.data.remote

import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class SseClient @Inject constructor(
    private val client: OkHttpClient,
    private val json: Json,
) {

    /**
     * POST /api/agents/[agentId]/stream {message, session}; читает text/event-stream
     * до конца потока. Разбор вручную по строкам.
     */
    fun stream(agentId: String, message: String, session: String?): Flow<SseEvent> = flow {
        val body = json.encodeToString(StreamBodyDto.serializer(), StreamBodyDto(message, session))
            .toRequestBody("application/json".toMediaType())
        // The agent id is URI-encoded so that characters such as a slash stay inside one path
        // segment.
        val request = Request.Builder()
            .url("${HostInterceptor.PLACEHOLDER_BASE}api/agents/${Uri.encode(agentId)}/stream")
            .post(body)
            .header("Accept", "text/event-stream")
            .build()

        // `execute` blocks the thread, which is why the flow runs on `Dispatchers.IO`; `use`
        // closes the response on every exit path.
        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) {
                emit(SseEvent.HttpError(resp.code, resp.body?.string().orEmpty()))
                return@use
            }
            val responseBody = resp.body ?: run {
                emit(SseEvent.Error("Пустой ответ моста"))
                return@use
            }
            val source = responseBody.source()
            // `event` and `data` hold the frame being built until a blank line or end of stream.
            var event = ""
            val data = StringBuilder()

            while (true) {
                val line = source.readUtf8Line()
                // At end of stream a pending frame is still flushed, even without a trailing blank
                // line.
                if (line == null) {
                    if (event.isNotEmpty() && data.isNotEmpty()) {
                        dispatch(event, data.toString())?.let { emit(it) }
                    }
                    break
                }
                when {
                    // A frame is dispatched only when it has both an event name and data, so a
                    // data-only frame is dropped; the state is then reset.
                    line.isEmpty() -> {
                        if (event.isNotEmpty() && data.isNotEmpty()) {
                            dispatch(event, data.toString())?.let { emit(it) }
                        }
                        event = ""
                        data.setLength(0)
                    }
                    line.startsWith(":") -> Unit // комментарий / keep-alive
                    line.startsWith("event:") -> event = line.substring(6).trim()
                    line.startsWith("data:") -> {
                        // Several data lines are joined with newlines, so "data: a" then "data: b"
                        // give "a\nb".
                        if (data.isNotEmpty()) data.append('\n')
                        data.append(line.substring(5).trim())
                    }
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Unknown event names and payloads that fail to decode give null, so the caller emits nothing
     * for them.
     */
    private fun dispatch(event: String, data: String): SseEvent? {
        return try {
            when (event) {
                "done" -> SseEvent.Done(json.decodeFromString(SendResponseDto.serializer(), data))
                "delta" -> SseEvent.Delta(json.decodeFromString(DeltaDto.serializer(), data).text)
                "error" -> {
                    val err = json.decodeFromString(StreamErrorDto.serializer(), data)
                    // A blank error text is replaced with a generic message.
                    SseEvent.Error(err.error.ifBlank { "Агент вернул ошибку" })
                }
                else -> null
            }
        } catch (e: Exception) {
            // мусор в кадре — пропускаем
            null
        }
    }
}
