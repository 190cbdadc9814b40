package ru.melnerio.agents.domain.model

/** Модель агента. */
enum class AgentModel { SONNET, OPUS, OFFLINE }
