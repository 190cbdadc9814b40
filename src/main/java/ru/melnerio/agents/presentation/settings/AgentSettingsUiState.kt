/*
 * Immutable settings-screen state; AgentSettingsViewModel fills it once from the agent cache and
 * replaces it through copy on every toggle.
 */
package ru.melnerio.agents.presentation.settings

import ru.melnerio.agents.domain.model.AgentStatus

/**
 * Text fields default to "—", shown until the view model sets a value.
 */
data class AgentSettingsUiState(
    val loading: Boolean = false,
    val name: String = "",
    val avatarUrl: String? = null,
    val status: AgentStatus = AgentStatus.OFFLINE,
    val statusLabel: String = "—",
    val connector: String = "—",
    val machine: String = "—",     // из role
    val model: String = "—",
    val uptime: String = "—",
    val contexts: List<String> = emptyList(),
    val voiceEnabled: Boolean = true,          // client-side toggle
    val notificationsEnabled: Boolean = true,  // client-side toggle
    val error: String? = null,
    val unauthorized: Boolean = false,
    val toast: String? = null,
)
