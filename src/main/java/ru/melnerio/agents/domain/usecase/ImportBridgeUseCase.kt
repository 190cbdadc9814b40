package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.domain.repository.AgentRepository
import ru.melnerio.agents.domain.repository.SessionRepository

/** Импорт готового bridge без логина: сохранить сессию и проверить её
 *  запросом агентов. При неудаче сессия сбрасывается, ошибка пробрасывается. */
class ImportBridgeUseCase @Inject constructor(
    private val agents: AgentRepository,
    private val session: SessionRepository,
) {
    /**
     * Save first: getAgents is assumed to read the stored session, so it would not test the
     * imported bridge otherwise.
     */
    suspend operator fun invoke(bridge: Bridge): List<Agent> {
        session.save(bridge)
        return try {
            agents.getAgents()
        } catch (e: Exception) {
            // A bridge that fails the check is never left stored; the original exception still
            // reaches the caller.
            session.clear()
            throw e
        }
    }
}
