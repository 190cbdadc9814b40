/*
 * Performs an explicit logout with a single call to the auth repository and adds no checks.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.repository.AuthRepository

/** Явный выход (см. [AuthRepository.logout]). */
class LogoutUseCase @Inject constructor(private val auth: AuthRepository) {
    suspend operator fun invoke() = auth.logout()
}
