/*
 * Returns the repository's event flow for an agent's reply to one message.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import ru.melnerio.agents.domain.model.StreamEvent
import ru.melnerio.agents.domain.repository.AgentRepository

/** Потоковый ответ агента (см. [AgentRepository.stream]). */
class StreamMessageUseCase @Inject constructor(private val repo: AgentRepository) {
    /**
     * The function does not suspend. It returns the Flow without collecting it and leaves
     * collection to the caller.
     */
    operator fun invoke(agentId: String, text: String, session: String?): Flow<StreamEvent> =
        repo.stream(agentId, text, session)
}
