/*
 * Events of a streamed reply: partial text, the complete SendResult, or an error message.
 */
package ru.melnerio.agents.domain.model

/** События стрима ответа. */
sealed interface StreamEvent {
    data class Delta(val text: String) : StreamEvent
    data class Done(val result: SendResult) : StreamEvent
    data class Failure(val message: String) : StreamEvent
}
