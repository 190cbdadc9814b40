package ru.melnerio.agents

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.melnerio.agents.data.local.SecureStorage
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.Bridge

/** Login with the bridge's users, its error texts, and logout. */
@RunWith(AndroidJUnit4::class)
class LoginTest : BridgeTest() {

    private fun signIn(server: String, login: String, password: String) {
        listOf(server, login, password).forEachIndexed { i, v -> compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }
        compose.onNode(hasText("Sign in") and hasClickAction()).performScrollTo().performClick()
    }

    @Test
    fun logsInAndLogoutRevokesSession() = launch().use {
        compose.onNodeWithText("Sign in with login").performClick()
        signIn(bridge.url, "anna", "secret")
        waitForText("Echo")
        val saved = SecureStorage(app).read()!!
        assertEquals(listOf(bridge.url, "anna", "Home"), listOf(saved.url, saved.login, saved.name))
        assertTrue(saved.isLoginSession)
        compose.onNodeWithText("Profile").performClick()
        compose.onNodeWithText("Log out").performClick()
        compose.onNode(hasText("Log out") and hasAnyAncestor(isDialog())).performClick()
        waitForText("Welcome")
        assertNull(SecureStorage(app).read())
        val probe = Request.Builder().url("${bridge.url}/api/agents").header("Authorization", "Bearer ${saved.key}").build()
        assertEquals(401, OkHttpClient().newCall(probe).execute().use { it.code })
    }

    @Test
    fun showsBridgeLoginErrors() = launch().use {
        compose.onNodeWithText("Sign in with login").performClick()
        signIn(bridge.url, "anna", "wrong")
        waitForText("Wrong login or password")
        signIn(bridge.url, "off", "secret")
        waitForText("Account off is disabled")
        signIn("127.0.0.1", "anna", "secret")
        waitForText("Адрес должен начинаться с https://")
        assertNull(SecureStorage(app).read())
    }

    @Test
    fun authRepositoryMapsErrorsAndRevokesOnlyLoginSessions() = runBlocking {
        val auth = authRepository()
        val session = appDeps.sessionRepository()
        auth.login(bridge.url, "anna", "secret")
        bridge.failNext(1)
        auth.logout()
        assertNull(session.current())
        session.save(Bridge(bridge.url, KEY, "B"))
        val sent = bridge.server.requestCount
        auth.logout()
        assertEquals(sent, bridge.server.requestCount)
        assertNull(session.current())
        suspend fun fail(url: String = bridge.url) = runCatching { auth.login(url, "anna", "bad") }.exceptionOrNull()
        repeat(5) { fail() }
        assertEquals(AppError.BadRequest("Too many attempts for anna"), fail())
        bridge.failNext(1)
        assertEquals(AppError.Server("Bridge failure (POST /auth/login)"), fail())
        assertEquals(AppError.Network, fail(deadUrl()))
    }
}
