/*
 * Gives callers the repository's bridge state flow so they can follow the session as it is set or
 * cleared.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.domain.repository.SessionRepository

/** Наблюдение текущей сессии. */
class ObserveSessionUseCase @Inject constructor(
    private val session: SessionRepository,
) {
    /**
     * The function does not suspend and returns the repository's StateFlow as is.
     */
    operator fun invoke(): StateFlow<Bridge?> = session.bridge
}
