package ru.melnerio.agents.data.repository

import java.util.Locale
import ru.melnerio.agents.data.local.mimeFromExtension
import ru.melnerio.agents.data.remote.AgentDto
import ru.melnerio.agents.data.remote.AttachmentDto
import ru.melnerio.agents.data.remote.HistoryItemDto
import ru.melnerio.agents.data.remote.SendResponseDto
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.model.AgentModel
import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.model.SendResult
import ru.melnerio.agents.domain.model.attachmentKindOf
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

private fun parseModel(raw: String): AgentModel = when {
    raw.contains("sonnet", ignoreCase = true) -> AgentModel.SONNET
    raw.contains("opus", ignoreCase = true) -> AgentModel.OPUS
    raw.isBlank() -> AgentModel.OFFLINE
    else -> AgentModel.OPUS
}

private fun parseStatus(raw: String): AgentStatus = when (raw.lowercase(Locale.ROOT)) {
    "active", "online" -> AgentStatus.ONLINE
    "busy" -> AgentStatus.BUSY
    else -> AgentStatus.OFFLINE
}
