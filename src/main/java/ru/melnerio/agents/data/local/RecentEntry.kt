package ru.melnerio.agents.data.local

/** Последнее сообщение чата агента для списка недавних. */
data class RecentEntry(val agentId: String, val preview: String, val lastMessageAt: String, val updatedAt: Long)
