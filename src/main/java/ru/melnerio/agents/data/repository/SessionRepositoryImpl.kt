/*
 * Keeps the saved bridge in a StateFlow that is filled from SecureStorage when the repository is
 * built. save and clear change the storage first and update the flow afterwards, so if the storage
 * write throws, the flow keeps its old value.
 */
package ru.melnerio.agents.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.melnerio.agents.data.local.SecureStorage
import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.domain.repository.SessionRepository

/** Hot-StateFlow поверх SecureStorage: каждый save/clear обновляет поток, читатели реагируют сами. */
@Singleton
class SessionRepositoryImpl @Inject constructor(
    private val storage: SecureStorage,
) : SessionRepository {

    /**
     * storage.read runs synchronously in the constructor, on whichever thread first injects this
     * singleton.
     */
    private val state = MutableStateFlow(storage.read())
    override val bridge: StateFlow<Bridge?> = state.asStateFlow()

    override suspend fun current(): Bridge? = state.value

    override suspend fun save(bridge: Bridge) {
        storage.write(bridge)
        state.value = bridge
    }

    override suspend fun clear() {
        storage.clear()
        state.value = null
    }
}
