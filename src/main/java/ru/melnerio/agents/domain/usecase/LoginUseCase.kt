/*
 * Logs in through the auth repository, then loads agents straight away to check that the new
 * session works.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.repository.AgentRepository
import ru.melnerio.agents.domain.repository.AuthRepository
import ru.melnerio.agents.domain.repository.SessionRepository

/** Вход: выполнить логин, затем сразу запросить агентов. При ошибке
 *  запроса агентов сессия сбрасывается, ошибка пробрасывается. */
class LoginUseCase @Inject constructor(
    private val auth: AuthRepository,
    private val agents: AgentRepository,
    private val session: SessionRepository,
) {
    suspend operator fun invoke(bridgeUrl: String, login: String, password: String): List<Agent> {
        // The returned Bridge is discarded here, and a failed login throws before the try block,
        // so the session is not cleared.
        auth.login(bridgeUrl, login, password)
        return try {
            agents.getAgents()
        } catch (e: Exception) {
            // Only a failed agent load clears the session after a successful login.
            session.clear()
            // The original error is rethrown after cleanup.
            throw e
        }
    }
}
