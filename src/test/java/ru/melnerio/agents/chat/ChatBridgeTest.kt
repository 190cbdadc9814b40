package ru.melnerio.agents.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import ru.melnerio.agents.BridgeTest
import ru.melnerio.agents.resetFileProviderRoots
import ru.melnerio.agents.MainActivity

/** Chat tests' steps as a user takes them: open Echo from the agents tab, type, send, answer a started activity. */
abstract class ChatBridgeTest : BridgeTest() {
    /**
     * Unknown keys are ignored, so request bodies with extra fields still parse.
     */
    val json = Json { ignoreUnknownKeys = true }

    fun openEcho(): ActivityScenario<MainActivity> {
        pairByKey()
        // Pairing first makes the launch land on the agents tab.
        return launch().also { tapEcho() }
    }

    /** Taps Echo on the agents tab and returns once the chat has asked the bridge for its history. */
    fun tapEcho() {
        compose.waitForIdle()
        waitFor(hasText("Echo"))
        compose.onNodeWithText("Echo").performClick()
        compose.waitForIdle()
        // Requests up to the history call are consumed, so later awaitRequest calls see only what
        // the chat sent.
        awaitRequest("/history")
    }

    /**
     * Fails after 10 s if no node matches.
     */
    fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Waits, letting the app's main thread run, until [what] gives a value. */
    fun <T : Any> await(what: () -> T?): T {
        var v: T? = null
        // Idling inside the condition lets the main thread run between polls.
        compose.waitUntil(10_000) { compose.waitForIdle(); v = what(); v != null }
        // Non-null here, since waitUntil throws on timeout.
        return v!!
    }

    fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Отправить").performClick()
    }

    /** The bridge gets a new agent message [marker]; the chat menu's refresh shows it. */
    fun refresh(marker: String) {
        // The new message stays on the bridge until the menu's refresh fetches it.
        bridge.postAgentReply("echo", marker)
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Refresh history").performClick()
        waitFor(hasText(marker))
    }

    /** Hands [data] back as the result of the activity the app started last for a result (picker, speech recognizer). */
    fun answer(scenario: ActivityScenario<MainActivity>, data: Intent) {
        // Idle first, so the launch for a result has been recorded.
        compose.waitForIdle()
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data)
        }
    }

    /** Takes the stand-in's requests until one whose path contains [part]. */
    fun awaitRequest(part: String): RecordedRequest {
        while (true) {
            // Requests that do not match are discarded. Each wait is up to 10 s.
            val r = bridge.server.takeRequest(10, TimeUnit.SECONDS) ?: error("No request to $part")
            if (part in r.path.orEmpty()) return r
        }
    }

    /**
     * Reads a clone, so the body can be read again.
     */
    fun RecordedRequest.json() = json.parseToJsonElement(body.clone().readUtf8()).jsonObject
}

/** A picked file: its FileProvider Uri (name and size from FileProvider), its bytes served by the shadow resolver as a picker's provider would. */
fun pickedUri(context: Context, name: String, fill: (File) -> Unit): Uri {
    resetFileProviderRoots()
    val file = File(context.cacheDir, name).also(fill)
    // Same authority as the Uri the app opens downloaded files with.
    return FileProvider.getUriForFile(context, "ru.melnerio.agents.fileprovider", file)
        .also { shadowOf(context.contentResolver).registerInputStreamSupplier(it) { file.inputStream() } }
}

