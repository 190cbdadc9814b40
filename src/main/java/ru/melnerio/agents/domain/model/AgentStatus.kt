package ru.melnerio.agents.domain.model

/** Статус агента. */
enum class AgentStatus { ONLINE, BUSY, OFFLINE }
