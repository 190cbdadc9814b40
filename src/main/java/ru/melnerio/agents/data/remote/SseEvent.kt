package ru.melnerio.agents.data.remote

/** One decoded SSE frame. */
sealed interface SseEvent {
    /**
     * Carries one incremental chunk of streamed text.
     */
    data class Delta(val text: String) : SseEvent

    /**
     * Final frame carrying the complete response payload.
     */
    data class Done(val payload: SendResponseDto) : SseEvent

    data class Error(val message: String) : SseEvent

    /** HTTP error response: status code and body. */
    data class HttpError(val code: Int, val body: String) : SseEvent
}
