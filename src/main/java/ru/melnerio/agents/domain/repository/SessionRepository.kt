/*
 * Defines how the current bridge session is stored, so callers can read it once, observe it,
 * replace it or clear it.
 */
package ru.melnerio.agents.domain.repository

import kotlinx.coroutines.flow.StateFlow
import ru.melnerio.agents.domain.model.Bridge

/** Хранение bridge-сессии. */
interface SessionRepository {
    val bridge: StateFlow<Bridge?>
    suspend fun current(): Bridge?
    suspend fun save(bridge: Bridge)
    suspend fun clear()
}
