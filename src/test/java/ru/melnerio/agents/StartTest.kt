/*
 * Checks the first screen launch shows: onboarding with nothing saved, the agents list after
 * pairByKey, and onboarding again with storage cleared when the saved key was expired on the
 * bridge first.
 */
package ru.melnerio.agents

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ru.melnerio.agents.data.local.SecureStorage

/** The start picks its first screen from the saved bridge; a 401 sends it back to onboarding. */
@RunWith(AndroidJUnit4::class)
class StartTest : BridgeTest() {

    @Test
    fun opensOnboardingWithoutBridge() {
        launch().use { compose.onNodeWithText("Welcome").assertExists() }
    }

    @Test
    fun opensAgentsWithSavedBridge() {
        pairByKey()
        launch().use {
            waitForText("Echo")
            compose.onNodeWithText("Welcome").assertDoesNotExist()
        }
    }

    @Test
    fun unauthorizedClearsSessionAndReturnsToOnboarding() {
        pairByKey()
        // The key is expired before launch, so the very first agents call is rejected.
        bridge.expireToken(KEY)
        launch().use {
            waitForText("Welcome")
            assertNull(SecureStorage(app).read())
        }
    }
}
