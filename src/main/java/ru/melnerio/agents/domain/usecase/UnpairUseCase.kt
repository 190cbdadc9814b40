/*
 * Clears the stored bridge session through the session repository only, without calling the auth
 * repository.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.repository.SessionRepository

/** Сброс локальной сессии. */
class UnpairUseCase @Inject constructor(
    private val session: SessionRepository,
) {
    suspend operator fun invoke() = session.clear()
}
