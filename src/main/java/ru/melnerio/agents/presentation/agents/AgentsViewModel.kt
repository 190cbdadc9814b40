/*
 * Loads agents through GetAgentsUseCase, writes them to AgentCacheStore and publishes screen state
 * as a StateFlow. Construction starts the first load and a refresh loop in viewModelScope, so both
 * end when the ViewModel is cleared. Every change is a copy made inside update, so the search text
 * survives reloads. Filtering is computed on demand from the current state value.
 */
package ru.melnerio.agents.presentation.agents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.melnerio.agents.data.repository.AgentCacheStore
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.usecase.GetAgentsUseCase

@HiltViewModel
class AgentsViewModel @Inject constructor(
    private val getAgents: GetAgentsUseCase,
    private val cache: AgentCacheStore
) : ViewModel() {

    private val _state = MutableStateFlow(AgentsUiState())
    val state: StateFlow<AgentsUiState> = _state.asStateFlow()

    init {
        load(initial = true)
        startPolling()
    }

    /**
     * Stores the raw text; trimming and case folding happen only in getVisibleAgents.
     */
    fun onQuery(q: String) {
        _state.update { it.copy(query = q) }
    }

    fun load(initial: Boolean = false) {
        viewModelScope.launch {
            // Refreshes leave loading and error untouched, so the current list and any error stay
            // visible until the call returns.
            if (initial) {
                _state.update { it.copy(loading = true, error = null) }
            }
            try {
                val agents = getAgents()
                cache.setAgents(agents)
                _state.update {
                    it.copy(
                        loading = false,
                        agents = agents,
                        error = null
                    )
                }
            } catch (e: AppError) {
                // Unauthorized keeps the previous agents and error and only raises the flag.
                if (e is AppError.Unauthorized) {
                    _state.update { it.copy(loading = false, unauthorized = true) }
                } else {
                    _state.update { it.copy(loading = false, error = e.message) }
                }
            }
        }
    }

    // Refreshes the list every 25 seconds unless a load is already running.
    private fun startPolling() {
        viewModelScope.launch {
            while (true) {
                delay(25_000)
                // Refreshes never set loading to true, so this skips only the ticks that come
                // before the first load finishes.
                if (!_state.value.loading) load(initial = false)
            }
        }
    }

    fun getVisibleAgents(): List<Agent> {
        // For example, the query "  Dev " becomes "dev" and matches the name "DevOps" or the role
        // "Developer".
        val q = _state.value.query.trim().lowercase()
        return if (q.isEmpty()) {
            _state.value.agents
        } else {
            _state.value.agents.filter {
                it.name.lowercase().contains(q) || it.role.lowercase().contains(q)
            }
        }
    }
}
