package ru.melnerio.agents.data.local

import kotlinx.serialization.Serializable

/** Файл чата в filesDir/chats: сообщения, сессия и время последней записи. */
@Serializable
data class StoredChat(
    val messages: List<StoredMessage> = emptyList(),
    val session: String = "",
    val updatedAt: Long = 0L,
)
