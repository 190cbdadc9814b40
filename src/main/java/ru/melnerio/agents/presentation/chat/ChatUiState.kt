package ru.melnerio.agents.presentation.chat

import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.domain.model.Attachment

/**
 * Defaults describe a chat that is still loading: no agent, OFFLINE status, an empty feed and an
 * unlocked composer. loading starts true so the screen waits for the first data instead of showing
 * an empty chat.
 */
data class ChatUiState(
    val agentId: String = "",
    val name: String = "",
    val avatarUrl: String? = null,
    val status: AgentStatus = AgentStatus.OFFLINE,
    val loading: Boolean = true,
    val rows: List<ChatRow> = emptyList(),
    val input: String = "",
    val sending: Boolean = false,
    val error: String? = null,
    /** Композер заблокирован, причина — в [lockReason]. */
    val locked: Boolean = false,
    val lockReason: String? = null,
    val unauthorized: Boolean = false,
    val endpoint: String = "",
    /** ID вложений, скачивание которых сейчас идёт. */
    val downloadingIds: Set<String> = emptySet(),
    /** Вложение, открытое во встроенном просмотрщике. */
    val viewerImage: Attachment? = null,
    /** Сообщение о проблеме с файлом. */
    val fileError: String? = null,
    /** Идёт загрузка выбранного файла на сервер. */
    val uploading: Boolean = false,
)
