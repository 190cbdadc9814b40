package ru.melnerio.agents.domain.model

/** Результат отправки: ответ агента и вложения. */
data class SendResult(
    val reply: String,
    val attachments: List<Attachment>,
    val ts: String,
    val session: String = "",
)
