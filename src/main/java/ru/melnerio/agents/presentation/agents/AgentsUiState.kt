/*
 * Immutable snapshot of the agents screen, starting as loading with no agents, query or error.
 */
package ru.melnerio.agents.presentation.agents

import ru.melnerio.agents.domain.model.Agent

data class AgentsUiState(
    val loading: Boolean = true,
    val agents: List<Agent> = emptyList(),
    val query: String = "",
    val error: String? = null,
    val unauthorized: Boolean = false
)
