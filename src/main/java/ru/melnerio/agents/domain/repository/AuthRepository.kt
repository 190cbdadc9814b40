package ru.melnerio.agents.domain.repository

import ru.melnerio.agents.domain.model.Bridge

/** Вход и выход через шлюз. */
interface AuthRepository {
    /**
     * Returns the new Bridge; LoginUseCase ignores it and relies on the repository side to keep
     * the session.
     */
    suspend fun login(bridgeUrl: String, login: String, password: String): Bridge

    /**
     * Unlike UnpairUseCase, this goes through the auth layer rather than only clearing local
     * storage.
     */
    suspend fun logout()
}
