/*
 * One chat entry: its author role, text, timestamp and attachments, which default to empty.
 */
package ru.melnerio.agents.domain.model

data class ChatMessage(
    val role: ChatRole,
    val text: String,
    val ts: String,
    val attachments: List<Attachment> = emptyList(),
)
