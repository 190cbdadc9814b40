/*
 * Passes a history request for one agent straight to the repository and returns its messages
 * unchanged.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.repository.AgentRepository

/** История одного диалога (см. [AgentRepository.history]). */
class GetHistoryUseCase @Inject constructor(private val repo: AgentRepository) {
    /**
     * Nothing is caught here, so the declared errors from the repository reach the caller as they
     * are.
     */
    @Throws(InterruptedException::class, AppError::class)
    suspend operator fun invoke(agentId: String): List<ChatMessage> = repo.history(agentId)
}
