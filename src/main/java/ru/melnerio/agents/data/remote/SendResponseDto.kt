package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/**
 * Ответ агента. [reply] — текст ответа, [ts] — метка времени, [session] — сессия,
 * [attachments] — вложения из ответа.
 */
@Serializable
data class SendResponseDto(
    val reply: String = "",
    val ts: String = "",
    val session: String = "",
    val attachments: List<AttachmentDto>? = null,
)
