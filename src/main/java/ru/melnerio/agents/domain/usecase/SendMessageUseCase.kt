/*
 * Sends one message to an agent through the repository and returns the repository's result.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.SendResult
import ru.melnerio.agents.domain.repository.AgentRepository

/** Отправка сообщения агенту (см. [AgentRepository.send]). */
class SendMessageUseCase @Inject constructor(private val repo: AgentRepository) {
    /**
     * A null session is passed through unchanged, and per the repository contract it starts a new
     * dialogue. Errors are not caught.
     */
    @Throws(InterruptedException::class, AppError::class)
    suspend operator fun invoke(agentId: String, text: String, session: String?): SendResult =
        repo.send(agentId, text, session)
}
