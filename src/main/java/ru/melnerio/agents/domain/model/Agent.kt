/*
 * Domain view of an agent. avatarUrl may be null, and unread starts at 0.
 */
package ru.melnerio.agents.domain.model

data class Agent(
    val id: String,
    val name: String,
    val role: String,
    val model: AgentModel,
    val status: AgentStatus,
    val connectorKind: String,
    val avatarUrl: String?,
    val unread: Int = 0,
)
