/*
 * Holds the latest agent list in memory in a StateFlow. setAgents replaces the whole list and
 * pushes it to collectors of agents, and find looks only at the current snapshot.
 */
package ru.melnerio.agents.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.melnerio.agents.domain.model.Agent

/**
 * Список агентов в памяти: хранится только в течение жизни процесса.
 */
@Singleton
class AgentCacheStore @Inject constructor() {

    private val agentsState = MutableStateFlow<List<Agent>>(emptyList())
    val agents: StateFlow<List<Agent>> = agentsState.asStateFlow()

    fun setAgents(list: List<Agent>) {
        agentsState.value = list
    }

    /**
     * Scans the list in order and returns the first agent whose id matches. Returns null if no
     * agent matches or if setAgents has not been called yet.
     */
    fun find(id: String): Agent? = agentsState.value.find { it.id == id }
}
