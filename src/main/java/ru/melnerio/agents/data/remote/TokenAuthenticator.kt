/*
 * OkHttp calls authenticate when the server challenges a request. It reads the active bridge from
 * the session repository, refreshes the token pair under a lock, saves the result and returns the
 * request re-signed with a Bearer header. Returning null tells OkHttp to stop retrying.
 */
package ru.melnerio.agents.data.remote

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.domain.repository.SessionRepository

/**
 * На 401 обновляет пару токенов через `/auth/refresh` активного [Bridge]
 * и собирает запрос для повтора с новым заголовком.
 */
@Singleton
class TokenAuthenticator @Inject constructor(
    private val session: Provider<SessionRepository>,
    private val authApi: Provider<AuthApi>,
) : Authenticator {

    /**
     * Serializes refreshes, so a thread that enters after another thread's refresh can find the
     * new key and skip its own refresh call.
     */
    private val lock = Any()

    override fun authenticate(route: Route?, response: Response): Request? {
        // Не уходить в рекурсию больше чем на один повтор.
        if (response.priorCount() >= 1) return null

        val repo = session.get()
        val bridge = repo.bridge.value ?: return null
        val refreshToken = bridge.refreshToken ?: return null

        synchronized(lock) {
            val current = repo.bridge.value ?: return null
            // Другой поток уже обновил токен — просто повторяем запрос с новым.
            val sent = response.request.header("Authorization")
            // A mismatch means the stored key is no longer the one that was sent, for example
            // because another thread already saved a new key. The request is then resent with the
            // stored key and no refresh is made.
            if (sent != "Bearer ${current.key}") {
                return response.request.newBuilder()
                    .header("Authorization", "Bearer ${current.key}")
                    .build()
            }

            val pair = try {
                runBlocking {
                    // Uses the bridge read before the lock. trimEnd means a url ending in '/'
                    // still yields '.../auth/refresh' without a double slash.
                    authApi.get().refresh(
                        bridge.url.trimEnd('/') + "/auth/refresh",
                        RefreshRequestDto(refreshToken),
                    )
                }
            } catch (_: Exception) {
                // Any refresh failure returns null, so the 401 reaches the caller.
                return null
            }
            val updated = current.copy(key = pair.sessionToken, refreshToken = pair.refreshToken)
            runBlocking { repo.save(updated) }
            return response.request.newBuilder()
                .header("Authorization", "Bearer ${updated.key}")
                .build()
        }
    }

    /**
     * Walks the priorResponse chain. A first 401 gives 0; a 401 on the retried request gives 1,
     * which stops the retries.
     */
    private fun Response.priorCount(): Int {
        var r: Response? = priorResponse
        var n = 0
        while (r != null) { n++; r = r.priorResponse }
        return n
    }
}
