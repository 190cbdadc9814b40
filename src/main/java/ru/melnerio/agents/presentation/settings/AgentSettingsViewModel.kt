/*
 * Builds the settings screen state once, in init, by looking up the agent named by the navigation
 * argument in AgentCacheStore, then exposes it as a read-only StateFlow. Later calls only flip
 * local flags or clear the toast, and nothing reloads the cache afterwards.
 */
package ru.melnerio.agents.presentation.settings

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.melnerio.agents.data.repository.AgentCacheStore
import ru.melnerio.agents.domain.model.AgentModel
import ru.melnerio.agents.domain.model.AgentStatus

/**
 * Настройки агента. Данные берутся из кеша агентов.
 *  - connector: фиксированно «Мост»;
 *  - machine: из `role`, фолбэк «—» если роль пустая;
 *  - model и статус — текстовые метки;
 *  - contexts: пусто; voice/notifications — локальные флаги.
 */
@HiltViewModel
class AgentSettingsViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val cache: AgentCacheStore,
) : ViewModel() {

    /**
     * A missing "agentId" argument becomes an empty string, which is still passed to cache.find.
     */
    private val agentId: String = savedState.get<String>("agentId") ?: ""

    private val _state = MutableStateFlow(AgentSettingsUiState())
    val state: StateFlow<AgentSettingsUiState> = _state.asStateFlow()

    init {
        // When find returns null, name falls back to the raw id and status to OFFLINE, so id "a1"
        // shows "a1" with "Офлайн".
        val agent = cache.find(agentId)
        _state.update { prev ->
            prev.copy(
                name = agent?.name ?: agentId,
                avatarUrl = agent?.avatarUrl,
                status = agent?.status ?: AgentStatus.OFFLINE,
                statusLabel = statusText(agent?.status ?: AgentStatus.OFFLINE),
                connector = "Мост",
                machine = if (agent?.role.isNullOrBlank()) "—" else agent?.role ?: "—",
                model = agent?.model?.let { modelLabel(it) } ?: "—",
                contexts = emptyList(),
            )
        }
    }

    /** Локальные toggle без обращения к бэку. */
    fun toggleVoice(v: Boolean) { _state.update { it.copy(voiceEnabled = v) } }
    fun toggleNotifications(v: Boolean) { _state.update { it.copy(notificationsEnabled = v) } }
    fun consumeToast() { _state.update { it.copy(toast = null) } }
}

/**
 * Both mappers are exhaustive when expressions, so a new enum constant must get a label here
 * before the code compiles.
 */
internal fun modelLabel(m: AgentModel) = when (m) {
    AgentModel.SONNET -> "Sonnet"
    AgentModel.OPUS -> "Opus"
    // An OFFLINE model shows the same "—" as a missing model.
    AgentModel.OFFLINE -> "—"
}

internal fun statusText(s: AgentStatus) = when (s) {
    AgentStatus.ONLINE -> "Активен"
    AgentStatus.BUSY -> "Занят"
    AgentStatus.OFFLINE -> "Офлайн"
}
