package ru.melnerio.agents.data.remote

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

import ru.melnerio.agents.domain.repository.SessionRepository

/**
 * On every OkHttp request:
 *  1. throws [NoSessionException] when there is no active bridge or its URL can't be parsed,
 *  2. moves the request onto the bridge's scheme, host and port,
 *  3. attaches the bridge key as a bearer token.
 *
 * The bridge is read from [SessionRepository] at call time.
 */
@Singleton
class HostInterceptor @Inject constructor(
    private val session: Provider<SessionRepository>,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // The bridge is looked up per request through the Provider, so a newly set or cleared
        // session applies on the next call.
        val bridge = session.get().bridge.value ?: throw NoSessionException()
        val target = bridge.url.toHttpUrlOrNull() ?: throw NoSessionException()

        // Path and query of the placeholder-based URL are kept; only scheme, host and port come
        // from the bridge.
        val rewritten = original.url.newBuilder()
            .scheme(target.scheme)
            .host(target.host)
            .port(target.port)
            .build()

        val request = original.newBuilder()
            .url(rewritten)
            .header("Authorization", "Bearer ${bridge.key}")
            .build()
        return chain.proceed(request)
    }

    companion object {
        /**
         * Base URL for building requests; every host under it is rewritten before sending.
         */
        const val PLACEHOLDER_BASE = "http://placeholder.invalid/"
    }
}
