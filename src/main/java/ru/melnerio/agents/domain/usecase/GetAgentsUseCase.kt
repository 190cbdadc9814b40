/*
 * Loads the agent list from the repository and returns a new list ordered by status, then by name.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.repository.AgentRepository

/** Каталог агентов, отсортированный по статусу, затем по имени. */
class GetAgentsUseCase @Inject constructor(private val repo: AgentRepository) {
    /**
     * The first comparator orders by the status ordinal, and only agents with equal status are
     * then ordered by name.
     */
    suspend operator fun invoke(): List<Agent> =
        repo.getAgents().sortedWith(compareBy({ it.status.ordinal }, { it.name }))
}
