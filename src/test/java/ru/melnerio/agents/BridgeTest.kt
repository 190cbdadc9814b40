package ru.melnerio.agents

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import ru.melnerio.agents.data.local.SecureStorage
import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.stubs.BridgeSettings
import ru.melnerio.agents.stubs.StubAgent
import ru.melnerio.agents.stubs.StubBridge
import ru.melnerio.agents.stubs.StubUser

/** Base of the end-to-end tests: the bridge stand-in with two agents, a pairing key and two users. */
abstract class BridgeTest {
    @get:Rule val compose = createEmptyComposeRule()

    val app: MelnerioApp get() = ApplicationProvider.getApplicationContext()

    val bridge = StubBridge(
        BridgeSettings(
            agents = listOf(StubAgent("echo", "Echo", "laptop", "sonnet"), StubAgent("scribe", "Scribe", "server", "opus", "busy")),
            pairingKey = KEY,
            users = listOf(StubUser("anna", "secret", "Home"), StubUser("off", "secret", disabled = true)),
        ),
    )

    @After fun stopBridge() = bridge.close()

    /** FileProvider keeps the roots it first saw in a static cache; each Robolectric test has another data directory. */
    @Before fun forgetFileProviderRoots() = resetFileProviderRoots()

    /** Saves a key session with the stand-in, as a finished pairing would. */
    fun pairByKey() = SecureStorage(app).write(Bridge(bridge.url, KEY, "Bridge"))

    /** Waits until a node with [text] (substring) is shown. */
    fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    companion object {
        const val KEY = "test-key"
    }
}

fun resetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
