/*
 * Tests how network calls carry and renew credentials, using the app's real Hilt singletons
 * reached through HistoryPollWorker.Deps and an AuthRepositoryImpl assembled from NetworkModule's
 * providers. Logging in through that repository saves a session. The bridge is then told to expire
 * a token, and the request log drained from its server shows which calls were made and with which
 * Authorization header. One test gives OkHttp a one-thread pool to catch exceptions escaping on
 * dispatcher threads, and another points the saved bridge at a bare MockWebServer to check error
 * mapping and SSE parsing.
 */
package ru.melnerio.agents

import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.EntryPointAccessors
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ru.melnerio.agents.data.local.SecureStorage
import ru.melnerio.agents.data.remote.SseClient
import ru.melnerio.agents.data.repository.AgentRepositoryImpl
import ru.melnerio.agents.data.repository.AuthRepositoryImpl
import ru.melnerio.agents.di.NetworkModule
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.domain.model.SendResult
import ru.melnerio.agents.domain.model.StreamEvent
import ru.melnerio.agents.work.HistoryPollWorker

/** The app's singleton graph (the worker's entry point) and an AuthRepositoryImpl wired as NetworkModule does. */
val BridgeTest.appDeps: HistoryPollWorker.Deps get() = EntryPointAccessors.fromApplication(app, HistoryPollWorker.Deps::class.java)
private val json = NetworkModule.provideJson()
/**
 * Uses the plain client; the expected request log shows login and refresh going out with no
 * Authorization header.
 */
fun BridgeTest.authRepository() =
    AuthRepositoryImpl(NetworkModule.provideAuthApi(NetworkModule.providePlainOkHttp(), json), appDeps.sessionRepository(), json)

/** Calls go to the saved bridge with its bearer key; a login session refreshes an expired token once. */
@RunWith(AndroidJUnit4::class)
class TokensTest : BridgeTest() {

    // Drains every request recorded so far without waiting: takeRequest with a zero timeout
    // returns null once the queue is empty, which ends the sequence. Draining consumes them, so a
    // later call sees only newer requests.
    private fun requests() = generateSequence { bridge.server.takeRequest(0, SECONDS) }
        .map { "${it.method} ${it.path} ${it.getHeader("Authorization")}" }.toList()

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallSucceeds() {
        // Logging in before launch gives the app a saved session with both a key and a refresh
        // token.
        runBlocking { authRepository().login(bridge.url, "anna", "secret") }
        val old = SecureStorage(app).read()!!
        bridge.expireToken(old.key)
        launch().use { waitForText("Echo") }
        val new = SecureStorage(app).read()!!
        // A refresh must replace both the access key and the refresh token.
        assertNotEquals(old.key, new.key)
        assertNotEquals(old.refreshToken, new.refreshToken)
        // Exactly four requests in this order: login, the agents call rejected with the old key,
        // one refresh, and the retry with the new key.
        assertEquals(
            listOf("POST /auth/login null", "GET /api/agents Bearer ${old.key}", "POST /auth/refresh null", "GET /api/agents Bearer ${new.key}"),
            requests(),
        )
    }

    @Test
    fun concurrentExpiredCallsShareOneRefreshAndAFailedRefreshEndsTheSession() = runBlocking {
        val repo = appDeps.agentRepository()
        val session = appDeps.sessionRepository()
        val bridgeSession = authRepository().login(bridge.url, "anna", "secret")
        bridge.expireToken(bridgeSession.key)
        (1..3).map { async(Dispatchers.IO) { repo.getAgents() } }.awaitAll()
        // Three concurrent getAgents calls on IO threads all meet the expired key, yet only one
        // refresh may be sent; the others must use the key it brings.
        assertEquals(1, requests().count { it.startsWith("POST /auth/refresh") })
        // The refresh token is replaced by the literal "stale" and the key expired, so the next
        // call needs a refresh the test expects to fail; that must surface as Unauthorized and
        // clear the session.
        session.save(session.current()!!.copy(refreshToken = "stale"))
        bridge.expireToken(session.current()!!.key)
        assertEquals(AppError.Unauthorized, runCatching { repo.getAgents() }.exceptionOrNull())
        assertNull(session.current())
        // Still one refresh: the earlier drain consumed the first, so this count is only the
        // failed attempt, which must not be retried.
        assertEquals(1, requests().count { it.startsWith("POST /auth/refresh") })
    }

    @Test
    fun callsWithoutUsableSessionFailAsNetworkErrorsWithoutKillingTheDispatcher() = runBlocking {
        val thrown = mutableListOf<Throwable>()
        // A single-thread pool whose afterExecute collects anything a task threw, so an exception
        // escaping an OkHttp call is recorded rather than lost.
        val pool = object : ThreadPoolExecutor(1, 1, 0, SECONDS, LinkedBlockingQueue()) {
            override fun afterExecute(r: Runnable?, t: Throwable?) { t?.let { thrown += it } }
        }
        // A copy of the app's client whose async calls run on that pool.
        val client = (app as MelnerioApp).okHttpClient.newBuilder().dispatcher(Dispatcher(pool)).build()
        val session = appDeps.sessionRepository()
        // The repository is wired by hand with that client so its calls go through the
        // instrumented dispatcher.
        val repo = AgentRepositoryImpl(NetworkModule.provideApi(NetworkModule.provideRetrofit(client, json)), SseClient(client, json), session, json)
        // First no saved session, then a saved bridge whose host contains a space; both must fail
        // as AppError.Network.
        for (saved in listOf(null, Bridge("http://bad host", KEY, "B"))) {
            saved?.let { session.save(it) }
            assertEquals(AppError.Network, runCatching { repo.getAgents() }.exceptionOrNull())
        }
        // Shutting down and awaiting termination lets queued tasks finish, so afterExecute has run
        // for each before the list is checked.
        pool.shutdown()
        pool.awaitTermination(5, SECONDS)
        assertEquals(emptyList<Throwable>(), thrown)
    }

    @Test
    fun agentRepositoryMapsHttpErrorsAndParsesStreamFrames() = runBlocking {
        // A bare server with no bridge logic, so each reply is exactly what the test enqueues.
        val raw = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        val repo = appDeps.agentRepository()
        val session = appDeps.sessionRepository()
        session.save(Bridge("http://127.0.0.1:${raw.port}", KEY, "B"))
        // One body mixing frames: a comment line, a delta, a frame with no event name, a ping, a
        // delta with unparseable data, an error with an empty message, and a final done.
        raw.enqueue(MockResponse().setHeader("Content-Type", "text/event-stream").setBody(
            ": keep-alive\nevent: delta\ndata: {\"text\":\"He\"}\n\ndata: {\"text\":\"no event\"}\n\nevent: ping\ndata: {}\n\n" +
                "event: delta\ndata: garbage\n\nevent: error\ndata: {\"error\":\"\"}\n\n" +
                "event: done\ndata: {\"reply\":\"Hello\",\"ts\":\"12:00\",\"session\":\"s1\"}",
        ))
        // Only three events must come through: the first delta, the error carrying the default
        // failure text because its message is empty, and done. The unnamed frame, the ping and the
        // garbage delta are dropped, and done is still read although no blank line follows it.
        assertEquals(
            listOf(StreamEvent.Delta("He"), StreamEvent.Failure("Агент вернул ошибку"), StreamEvent.Done(SendResult("Hello", emptyList(), "12:00", "s1"))),
            repo.stream("echo", "hi", null).toList(),
        )
        // Each status is tried on both the plain GET and the stream call, so both paths must map
        // errors the same way.
        val calls = listOf<suspend () -> Any>({ repo.getAgents() }, { repo.stream("echo", "hi", null).toList() })
        // Status and body with the expected error: an empty body, a non-JSON body or an empty
        // error field gives the status's default text, while a non-empty error field, as in the
        // second 404, is passed through.
        listOf(
            404 to "" to AppError.NotFound("Агент не найден"),
            404 to "{\"error\":\"Unknown agent x\"}" to AppError.NotFound("Unknown agent x"),
            429 to "{\"error\":\"\"}" to AppError.Server("Слишком много запросов, подождите минуту"),
            400 to "not json" to AppError.BadRequest("Некорректный запрос"),
            413 to "" to AppError.BadRequest("Файл слишком большой (лимит 25 МБ)"),
            503 to "" to AppError.ConnectorError("Агент сейчас недоступен, попробуйте ещё раз"),
            500 to "" to AppError.Server("Ошибка моста (500)"),
        ).forEach { (reply, error) ->
            calls.forEach { call ->
                raw.enqueue(MockResponse().setResponseCode(reply.first).setBody(reply.second))
                assertEquals(error, runCatching { call() }.exceptionOrNull())
            }
        }
        // A 401 on the stream must both throw Unauthorized and clear the saved session.
        raw.enqueue(MockResponse().setResponseCode(401))
        assertEquals(AppError.Unauthorized, runCatching { repo.stream("echo", "hi", null).toList() }.exceptionOrNull())
        assertNull(session.current())
        raw.shutdown()
    }
}
