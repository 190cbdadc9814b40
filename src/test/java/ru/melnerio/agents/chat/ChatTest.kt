/*
 * Runs whole chat flows with Echo through the real screen and the bridge from BridgeTest. Typed
 * text and a speech result are joined before sending, and replies are checked by Echo's echoed
 * text and length. History from the device must give way to the bridge's on refresh, and the
 * session id from the first reply must go with later messages, even after leaving and reopening
 * the chat. The last test swaps the server's dispatcher to cut a stream short, then uses failNext,
 * streamNotFound and expireToken to drive retry, the fallback to /send and the return to
 * onboarding.
 */
package ru.melnerio.agents.chat

import android.content.ClipboardManager
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.melnerio.agents.data.local.ChatStore
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole

/** Chat with an agent through the real screen, view model, use cases, repository and SSE client. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w393dp-h851dp")
class ChatTest : ChatBridgeTest() {

    @Test
    fun typedAndSpokenTextGetsStreamedReplyWithMarkdownAndCopyableCode() {
        openEcho().use { s ->
            compose.onNode(hasSetTextAction()).performTextInput("Look\n```kotlin\nval x = 1\n```\n**Hi**")
            compose.onNodeWithContentDescription("Голосовой ввод").performClick()
            // Only the first recognizer result is appended to the typed text: the typed text is 35
            // characters, and with " there" that gives the 41 in the expected reply.
            answer(s, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(" there", "hair")))
            compose.onNodeWithContentDescription("Отправить").performClick()
            waitFor(hasText("Hi there» (41 chars)"))
            // The code block shows its language label, and its copy button must put only the code
            // into the clipboard.
            compose.onNodeWithText("kotlin").assertExists()
            compose.onNodeWithContentDescription("Копировать").performClick()
            assertEquals("val x = 1", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        }
    }

    @Test
    fun historyFromDeviceIsReplacedByBridgeOnRefresh() {
        // Saved before launch, so the chat first shows this device history.
        ChatStore(app, json).append("echo", ChatMessage(ChatRole.USER, "kept on device", "09:00"))
        openEcho().use {
            compose.onNodeWithText("kept on device").assertExists()
            refresh("said on the bridge")
            compose.onNodeWithText("kept on device").assertDoesNotExist()
            // Refresh must overwrite the stored history, not merge with it.
            assertEquals(listOf("said on the bridge"), ChatStore(app, json).messages("echo").map { it.text })
        }
    }

    @Test
    fun sessionGoesWithNextMessageAndAfterReopening() {
        openEcho().use {
            send("one")
            waitFor(hasText("Echo: received «one» (3 chars)"))
            // The first message has no session yet, so the field is sent as JSON null.
            assertEquals("null", awaitRequest("/stream").json()["session"].toString())
            val session = ChatStore(app, json).session("echo")
            send("two")
            waitFor(hasText("Echo: received «two» (3 chars)"))
            // The stored session id goes with the next message and again after going back and
            // reopening Echo.
            assertEquals(session, awaitRequest("/stream").json()["session"]!!.jsonPrimitive.content)
            compose.onNodeWithContentDescription("Назад").performClick()
            tapEcho()
            send("three")
            waitFor(hasText("Echo: received «three» (5 chars)"))
            assertEquals(session, awaitRequest("/stream").json()["session"]!!.jsonPrimitive.content)
        }
    }

    @Test
    fun failedSendsMarkBubbleRetryFallBackAndUnauthorizedLeaves() {
        openEcho().use {
            // Keeps the original dispatcher so every other path still reaches it and it can be
            // restored.
            val stand = bridge.server.dispatcher
            bridge.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = if (request.path!!.endsWith("/stream")) {
                    // Sends one delta, then a comment line, throttled to one frame per second; the
                    // stream ends with no done event.
                    val frame = "event: delta\ndata: {\"text\":\"half\"}\n\n"
                    MockResponse().setHeader("Content-Type", "text/event-stream")
                        .setBody("$frame: the stream ends here, without done\n").throttleBody(frame.length.toLong(), 1, TimeUnit.SECONDS)
                } else stand.dispatch(request)
            }
            send("one")
            // The partial text shows with a cursor while streaming, then the cut stream must
            // become the network error.
            waitFor(hasText("half ▌"))
            waitFor(hasText(AppError.Network.message))
            bridge.server.dispatcher = stand
            compose.onNodeWithText("Повторить").performClick()
            waitFor(hasText("Echo: received «one» (3 chars)"))
            // Retry resends the same bubble, so "one" appears once rather than twice.
            compose.onAllNodesWithText("one").assertCountEquals(1)

            // failNext makes the next stream call fail, and the bridge's failure text must show in
            // the bubble.
            bridge.failNext(1)
            send("two")
            waitFor(hasText("Bridge failure (POST /api/agents/echo/stream)"))

            // With the stream endpoint answering not found, sending must fall back to /send with
            // the same text and the stored session.
            bridge.streamNotFound = true
            send("three")
            waitFor(hasText("Echo: received «three» (5 chars)"))
            val plain = awaitRequest("/send").json()
            assertEquals("three", plain["text"]!!.jsonPrimitive.content)
            assertEquals(ChatStore(app, json).session("echo"), plain["session"]?.jsonPrimitive?.content)

            // Once the key is expired, the next send must lead back to the onboarding screen.
            bridge.expireToken(KEY)
            send("four")
            waitFor(hasText("Welcome"))
        }
    }
}
