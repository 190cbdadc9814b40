/*
 * Builds the recent-chats list by combining the cached agents with ChatStore's latest entry per
 * agent. refresh fetches agents from the server into the cache, and that cache change is what
 * updates items. Only refresh sets loading, error and unauthorized; only the combine sets items.
 */
package ru.melnerio.agents.presentation.recent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.melnerio.agents.data.local.ChatStore
import ru.melnerio.agents.data.local.RecentEntry
import ru.melnerio.agents.data.repository.AgentCacheStore
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.usecase.GetAgentsUseCase

/**
 * Недавние чаты: последние сообщения из ChatStore, соединённые с агентами (сначала из кэша, затем
 * с сервера). Чаты агентов, которых нет в списке, не показываются.
 */
@HiltViewModel
class RecentViewModel @Inject constructor(
    private val getAgents: GetAgentsUseCase,
    private val cache: AgentCacheStore,
    private val chatStore: ChatStore,
) : ViewModel() {

    private val _state = MutableStateFlow(RecentUiState())
    val state: StateFlow<RecentUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // combine emits after both flows have produced a value, and again whenever either one
            // changes.
            combine(cache.agents, chatStore.recent, ::join).collect { items ->
                _state.update { it.copy(items = items) }
            }
        }
        // refresh is called after the collector starts, so cached agents can fill the list before
        // the server answers.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The old error is cleared at the start so it does not stay on screen during a new
            // attempt.
            _state.update { it.copy(loading = true, error = null) }
            try {
                // The cache update reaches the list through the combine above.
                cache.setAgents(getAgents())
                _state.update { it.copy(loading = false) }
            } catch (e: AppError) {
                // Unauthorized sets its own flag and leaves error null, so the screen can react to
                // it apart from ordinary failures.
                if (e is AppError.Unauthorized) {
                    _state.update { it.copy(loading = false, unauthorized = true) }
                } else {
                    _state.update { it.copy(loading = false, error = e.message) }
                }
            }
        }
    }

    /** Newest chat first; promptCount is the number of the user's messages stored for that agent. */
    private fun join(agents: List<Agent>, recent: Map<String, RecentEntry>): List<RecentItem> =
        recent.values.sortedByDescending { it.updatedAt }.mapNotNull { entry ->
            agents.find { it.id == entry.agentId }?.let { agent ->
                val prompts = chatStore.messages(entry.agentId).count { it.role == ChatRole.USER }
                // Message counts are read from ChatStore on each emission. Entries whose agent is
                // not in the list are dropped: with recent entries for a and b but only agent a
                // known, one item results.
                RecentItem(agent, entry.preview, entry.lastMessageAt, prompts)
            }
        }
}
