@file:JvmName("ChatStoreKt")

package ru.melnerio.agents.data.local

import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.AttachmentKind
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.model.attachmentKindOf

internal fun ChatMessage.toStored(): StoredMessage = StoredMessage(
    role = if (role == ChatRole.USER) "user" else "agent",
    text = text,
    ts = ts,
    attachments = attachments.map {
        StoredAttachment(it.id, it.kind.name, it.name, it.url, it.mime, it.sizeBytes)
    },
)

internal fun StoredMessage.toDomain(): ChatMessage = ChatMessage(
    role = if (role == "user") ChatRole.USER else ChatRole.AGENT,
    text = text,
    ts = ts,
    attachments = attachments.map { att ->
        Attachment(
            att.id,
            // неизвестное имя enum разбирается через attachmentKindOf
            runCatching { AttachmentKind.valueOf(att.kind) }.getOrElse { attachmentKindOf(att.kind) },
            att.name,
            att.url,
            att.mime,
            att.sizeBytes,
        )
    },
)
