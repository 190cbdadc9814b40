package ru.melnerio.agents.tabs

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.melnerio.agents.BridgeTest
import ru.melnerio.agents.data.local.FileStore
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.AttachmentKind

/** The agents, recent, files and agent-settings screens and the bottom navigation, driven through MainActivity against the stand-in. */
@RunWith(AndroidJUnit4::class)
class TabsTest : BridgeTest() {

    /**
     * Requires exactly one match, so a text shown twice keeps the wait going until it times out,
     * the same as a missing text.
     */
    private fun waitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().size == 1
    }

    /**
     * Bottom-bar items are found by content description, not by visible text.
     */
    private fun tab(label: String) = compose.onNodeWithContentDescription(label).performClick()

    private fun chat(name: String, text: String) {
        compose.onNodeWithText(name).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Отправить").performClick()
        waitText("$name: received «$text» (${text.length} chars)")
        compose.onNodeWithContentDescription("Назад").performClick()
        // After Back the name must match a single node again, which the list row gives once the
        // chat screen is gone.
        waitText(name)
    }

    @Test
    fun agentsTab() {
        pairByKey()
        launch().use { scenario ->
            waitText("Scribe")
            listOf("E", "Echo", "laptop", "Sonnet", "Opus").forEach { compose.onNodeWithText(it).assertExists() }
            // "SERV" leaves only agents whose text contains it, so Echo disappears.
            compose.onNode(hasSetTextAction()).performTextInput("SERV")
            compose.onNodeWithText("Echo").assertDoesNotExist()
            compose.onNode(hasSetTextAction()).performTextReplacement("")
            // The mic button starts the speech recognizer for a result, and Robolectric records
            // that start instead of running anything.
            compose.onNodeWithContentDescription("Голосовой ввод").performClick()
            scenario.onActivity {
                // The recorded intent is answered with RESULT_OK and EXTRA_RESULTS ["echo"], as a
                // recognizer would answer.
                val request = shadowOf(it).nextStartedActivityForResult.intent
                assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
                val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("echo"))
                shadowOf(it).receiveResult(request, Activity.RESULT_OK, heard)
            }
            // The recognized word becomes the query, so the field shows "echo" and Scribe is
            // filtered out.
            compose.onNodeWithText("echo").assertExists()
            compose.onNodeWithText("Scribe").assertDoesNotExist()
            compose.onNodeWithText("Echo").performClick()
            compose.onNodeWithText("ONLINE").assertExists()
        }
    }

    @Test
    fun agentsErrorRetryAndEmpty() {
        pairByKey()
        // Set before launch, so the first request, the agent list, gets 500 and its message
        // "Bridge failure (GET /api/agents)" appears on screen; the failure is then spent, so
        // Retry succeeds.
        bridge.failNext(1)
        launch().use {
            waitText("Bridge failure (GET /api/agents)")
            compose.onNodeWithText("Retry").performClick()
            waitText("Echo")
            // "zzz" matches no agent, which gives the empty-search message.
            compose.onNode(hasSetTextAction()).performTextInput("zzz")
            compose.onNodeWithText("No agents found").assertExists()
        }
    }

    @Test
    fun recentListsChatsNewestFirst() {
        pairByKey()
        launch().use {
            waitText("Echo")
            // Scribe is chatted with last, so its row must come first in Recent.
            chat("Echo", "hi")
            chat("Scribe", "yo")
            tab("Recent")
            // Recent previews each chat by its last message, which is the agent's reply.
            waitText("Scribe: received «yo» (2 chars)")
            compose.onNodeWithText("Echo: received «hi» (2 chars)").assertExists()
            // Compares the rows' top edges in root coordinates to check their on-screen order.
            val top = { name: String -> compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
            assertTrue(top("Scribe") < top("Echo"))
            // Matches nodes whose whole text is HH:mm; there must be exactly one per row.
            val clock = SemanticsMatcher("clock") { n ->
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("\\d\\d:\\d\\d").matches(it.text) }
            }
            compose.onAllNodes(clock).assertCountEquals(2)
            // Each chat holds one user message, and the reply is not counted as a prompt.
            compose.onAllNodesWithText("1 prompt").assertCountEquals(2)
            // A recent row opens the chat itself, with its input and history.
            compose.onNodeWithText("Echo").performClick()
            compose.onNode(hasSetTextAction()).assertExists()
            compose.onNodeWithText("Echo: received «hi» (2 chars)").assertExists()
        }
    }

    @Test
    fun recentErrorRetryAndEmpty() {
        pairByKey()
        launch().use {
            waitText("Echo")
            bridge.failNext(1)
            tab("Recent")
            waitText("Bridge failure (GET /api/agents)")
            compose.onNodeWithText("Retry").performClick()
            waitText("No recent chats")
        }
    }

    @Test
    fun filesTabOpensAndDeletes() {
        pairByKey()
        val body = """{"filename":"notes.txt","contentBase64":"${Base64.getEncoder().encodeToString("hello notes".toByteArray())}","message":""}"""
        val upload = Request.Builder().url("${bridge.url}/api/agents/echo/upload").post(body.toRequestBody("application/json".toMediaType())).build()
        val path = app.okHttpClient.newCall(upload).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject["path"]!!.jsonPrimitive.content }
        // Splitting "/files/<id>/notes.txt" on "/" gives ["", "files", id, "notes.txt"], so index
        // 2 is the id; the size 11 matches the uploaded bytes.
        val att = Attachment(path.split("/")[2], AttachmentKind.TEXT, "notes.txt", bridge.url + path, "text/plain", 11)
        // The file is downloaded into FileStore before launch so the Files tab has a local file to
        // list, and the test keeps its handle to check deletion.
        val file = runBlocking { FileStore(app, app.okHttpClient).download(att) }
        launch().use {
            tab("Files")
            waitText("notes.txt")
            compose.onNodeWithText("11 B · text").assertExists()
            compose.onNodeWithText("notes.txt").performClick()
            // Opening must send ACTION_VIEW with the file's mime and a content: URI, not a raw
            // file path.
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("text/plain", opened.type)
            assertEquals("content", opened.data?.scheme)
            // The trash icon is matched by content description, so the later "Delete" text lookup
            // finds only the dialog's button; the file must still exist until that is confirmed.
            compose.onNodeWithContentDescription("Delete").performClick()
            compose.onNodeWithText("Delete file?").assertExists()
            assertTrue(file.exists())
            compose.onNodeWithText("Delete").performClick()
            waitText("No files")
            assertFalse(file.exists())
        }
    }

    @Test
    fun agentSettingsFromChatMenuAndTitle() {
        pairByKey()
        launch().use {
            waitText("Echo")
            compose.onNodeWithText("Echo").performClick()
            compose.onNodeWithContentDescription("Меню").performClick()
            compose.onNodeWithText("Settings").performClick()
            listOf("Agent settings", "Echo", "Активен", "laptop", "Sonnet").forEach { compose.onNodeWithText(it).assertExists() }
            // Both switches start on and must turn off when tapped.
            compose.onNodeWithText("Голосовые ответы").performScrollTo().assertIsOn().performClick().assertIsOff()
            compose.onNodeWithText("Уведомления").performScrollTo().assertIsOn().performClick().assertIsOff()
            compose.onNodeWithContentDescription("Назад").performClick()
            // Two Backs go from settings to the chat, then to the list.
            compose.onNodeWithContentDescription("Назад").performClick()
            // The second route: the first tap opens Scribe's chat, and tapping its title opens the
            // settings.
            compose.onNodeWithText("Scribe").performClick()
            compose.onNodeWithText("Scribe").performClick()
            listOf("Agent settings", "Занят", "server", "Opus").forEach { compose.onNodeWithText(it).assertExists() }
        }
    }

    @Test
    fun bottomNavDoesNotStackTabs() {
        pairByKey()
        launch().use { scenario ->
            waitText("Echo")
            compose.onNodeWithContentDescription("Профиль").performClick()
            compose.onNodeWithText("Reconnect").assertExists()
            tab("Recent")
            tab("Files")
            waitText("No files")
            // Back from Files must land on the agents list, not on Recent or Profile, and leave no
            // enabled back callback, so the tabs did not pile up on the back stack.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitText("Search agents")
            scenario.onActivity { assertFalse(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
        }
    }
}
