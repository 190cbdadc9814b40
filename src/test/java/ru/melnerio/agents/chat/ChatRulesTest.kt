/*
 * Unit checks of the rules under the chat screen, with no bridge: ChatStore's per-agent history
 * file, splitting text into Text and Code parts at fences, markdown to AnnotatedString, and
 * AttachmentReader accepting exactly MAX_BYTES. Each new ChatStore on the same filesDir reads what
 * earlier ones wrote, which is how persistence is checked.
 */
package ru.melnerio.agents.chat

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.melnerio.agents.data.local.AttachmentReader
import ru.melnerio.agents.data.local.ChatStore
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.ui.components.markdownToAnnotated
import ru.melnerio.agents.util.MessagePart.Code
import ru.melnerio.agents.util.MessagePart.Text
import ru.melnerio.agents.util.parseMessageParts

/** Rules the chat rests on: stored history, message parts, markdown, the attachment size limit. */
@RunWith(AndroidJUnit4::class)
class ChatRulesTest {
    private val app = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Agent messages whose text carries the index, so trimming shows in the first and last texts.
     */
    private fun msg(i: Int) = ChatMessage(ChatRole.AGENT, "m$i", "")

    @Test
    fun chatStoreKeepsNewest500AndTreatsCorruptFileAsEmpty() {
        File(app.filesDir, "chats").mkdirs()
        // A corrupt history file must read as an empty history with no recent entry.
        File(app.filesDir, "chats/echo.json").writeText("{not json")
        val store = ChatStore(app, Json)
        assertEquals(emptyList<ChatMessage>(), store.messages("echo"))
        assertEquals(null, store.recent.value["echo"])
        // Replacing with 600 messages must keep the newest 500, indices 100 to 599.
        store.replaceHistory("echo", (0 until 600).map(::msg))
        assertEquals(listOf("m100", "m599"), store.messages("echo").let { listOf(it.first().text, it.last().text) })
        // Appending a 601st drops the oldest again, giving 101 to 600; fresh stores read that from
        // disk, and the recent preview is the last message.
        store.append("echo", msg(600))
        val kept = ChatStore(app, Json).messages("echo")
        assertEquals(listOf(500, "m101", "m600"), listOf(kept.size, kept.first().text, kept.last().text))
        assertEquals("m600", ChatStore(app, Json).recent.value["echo"]?.preview)
    }

    @Test
    fun messagePartsSplitOnFences() {
        // Covers a fence with language and file name, a bare fence keeping inner indentation,
        // blank lines between blocks, a fence after a leading space, and a fence never closed.
        val text = "Intro\n```kotlin Main.kt\nfun main() {}\n```\n\n```\nplain\n  two\n```\nOutro\n ```sh\nunclosed"
        assertEquals(
            listOf(Text("Intro"), Code("fun main() {}", "Main.kt", "kotlin"), Code("plain\n  two", null, null), Text("Outro"), Code("unclosed", null, "sh")),
            parseMessageParts(ChatMessage(ChatRole.AGENT, text, "")),
        )
        // Empty text yields no parts at all, not one empty Text.
        assertEquals(emptyList<Any>(), parseMessageParts(ChatMessage(ChatRole.AGENT, "", "")))
    }

    @Test
    fun markdownRendersBlocksInlineStylesAndLinks() {
        val md = markdownToAnnotated("## Head\n  - item\n> quote\nuse `a*b` **bold** *it* [site](example.org) or https://x.org/a.")
        // Heading marks are dropped, list items keep their indentation with a bullet, quotes get a
        // bar and inline markers vanish; the bare URL's final period stays outside the link.
        assertEquals("Head\n  • item\n▍ quote\nuse a*b bold it site or https://x.org/a.", md.text)
        assertEquals(FontWeight.Bold, md.style("Head").fontWeight)
        assertEquals(FontStyle.Italic, md.style("▍ quote").fontStyle)
        assertEquals(FontFamily.Monospace, md.style("a*b").fontFamily)
        assertEquals(FontWeight.Bold, md.style("bold").fontWeight)
        assertEquals(FontStyle.Italic, md.style("it").fontStyle)
        val links = md.getLinkAnnotations(0, md.length).map { md.text.substring(it.start, it.end) to (it.item as LinkAnnotation.Url).url }
        assertEquals(listOf("site" to "https://example.org", "https://x.org/a" to "https://x.org/a"), links)
    }

    @Test
    fun attachmentReaderTakesExactly25Mb() = runBlocking {
        // A file of exactly MAX_BYTES must be read with its name and size; AttachmentsTest covers
        // one byte more being refused.
        val uri = pickedUri(app, "limit.bin") { RandomAccessFile(it, "rw").use { f -> f.setLength(AttachmentReader.MAX_BYTES) } }
        val picked = AttachmentReader(app).read(uri)
        assertEquals("limit.bin" to AttachmentReader.MAX_BYTES, picked.name to picked.sizeBytes)
    }

    /**
     * single() requires exactly one span covering exactly [part].
     */
    private fun AnnotatedString.style(part: String) =
        spanStyles.single { text.substring(it.start, it.end) == part }.item
}
