package ru.melnerio.agents

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.melnerio.agents.data.local.SecureStorage
import ru.melnerio.agents.domain.model.Bridge

/** Job 1: the start picks its first screen from the saved bridge. */
@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun opensOnboardingWithoutBridge() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Welcome").assertExists()
        }
    }

    @Test
    fun opensAgentsWithSavedBridge() {
        SecureStorage(ApplicationProvider.getApplicationContext()).write(Bridge("http://127.0.0.1:9", "k", "B"))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Search agents", substring = true).assertExists()
            compose.onNodeWithText("Welcome").assertDoesNotExist()
        }
    }
}
