/*
 * Exercises attachments end to end on the chat with Echo: a file is picked from the attach menu,
 * the picker's result is handed back with answer, and the upload is checked by the reply Echo
 * sends. Downloads are checked by the bearer header on the /files/ request, the copy stored under
 * filesDir/files, and the ACTION_VIEW intent's FileProvider uri and type. Too large or empty picks
 * must be refused with a toast, and tapping an image after a history reload must show a toast
 * instead of opening.
 */
package ru.melnerio.agents.chat

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.melnerio.agents.MainActivity
import ru.melnerio.agents.data.local.AttachmentReader

/** Attachments picked, uploaded and opened through the chat screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w393dp-h851dp")
class AttachmentsTest : ChatBridgeTest() {

    /**
     * Opens the attach menu, chooses [item] by its label, then answers the picker the app started
     * with [uri] as the picked file.
     */
    private fun attach(s: ActivityScenario<MainActivity>, item: String, uri: Uri) {
        compose.onNodeWithContentDescription("Document").performClick()
        compose.onNodeWithText(item).performClick()
        answer(s, Intent().setData(uri))
    }

    /** The ACTION_VIEW intent FileOpener started, once it has. */
    private fun awaitOpened() = await { generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_VIEW } }

    /**
     * Returns only once the latest toast equals [text]; an earlier, different toast keeps it
     * waiting until the timeout.
     */
    private fun awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    @Test
    fun documentUploadedWithCaptionAndFileFromReplyDownloadedAndOpened() {
        openEcho().use { s ->
            compose.onNode(hasSetTextAction()).performTextInput("my notes")
            // Text already in the field becomes the caption of the upload, as the expected echo
            // shows; 11 bytes is the length of "hello notes".
            attach(s, "Документ", pickedUri(app, "notes.txt") { it.writeText("hello notes") })
            waitFor(hasText("Echo: received file «notes.txt» (11 bytes) with caption «my notes»"))
            send("open notes.txt")
            waitFor(hasText("notes.txt"))
            compose.onNodeWithText("notes.txt").performClick()
            // The download must carry the same bearer key as API calls.
            assertEquals("Bearer $KEY", awaitRequest("/files/").getHeader("Authorization"))
            val view = awaitOpened()
            // Exactly one stored file may exist after the download; single() fails on none or
            // several.
            val stored = File(app.filesDir, "files").walk().single { it.isFile }
            assertEquals("hello notes", stored.readText())
            // The viewer must get a FileProvider uri for the stored copy together with a
            // text/plain type.
            assertEquals(FileProvider.getUriForFile(app, "ru.melnerio.agents.fileprovider", stored) to "text/plain", view.data to view.type)

            // After the history is reloaded from the bridge, the same attachment must open the
            // same stored file again.
            refresh("history reloaded")
            compose.onNodeWithText("notes.txt").performClick()
            assertEquals(view.data, awaitOpened().data)
        }
    }

    @Test
    fun retryOfAFailedTextKeepsTheFileQueuedAfterIt() {
        openEcho().use { s ->
            bridge.failNext(1)
            send("one")
            // The failed text stays in the chat with its error before the upload, which then fails
            // as well.
            waitFor(hasText("Bridge failure (POST /api/agents/echo/stream)"))
            bridge.failNext(1)
            attach(s, "Документ", pickedUri(app, "notes.txt") { it.writeText("hello notes") })
            waitFor(hasText("Bridge failure (POST /api/agents/echo/upload)"))
            // Index 0 is the retry of the earlier text; retrying it must send the text and leave
            // the failed file still listed.
            compose.onAllNodesWithText("Повторить")[0].performClick()
            waitFor(hasText("Echo: received «one» (3 chars)"))
            compose.onNodeWithText("📎 notes.txt").assertExists()
        }
    }

    @Test
    fun unreadableFilesRefusedImageOpensInViewerAndMissingLocalCopyReported() {
        openEcho().use { s ->
            attach(s, "Документ", pickedUri(app, "big.bin") { RandomAccessFile(it, "rw").use { f -> f.setLength(AttachmentReader.MAX_BYTES + 1) } })
            // The file just written is one byte over MAX_BYTES and must be refused with a toast;
            // the empty file next gets the read-failure toast.
            awaitToast("Файл больше 25 МБ — мост его не примет")
            attach(s, "Документ", pickedUri(app, "empty.txt") { it.writeBytes(ByteArray(0)) })
            awaitToast("Не удалось прочитать файл")

            // Media goes through the other menu item; the echo reports its three bytes.
            attach(s, "Фото или видео", pickedUri(app, "pic.png") { it.writeBytes(byteArrayOf(1, 2, 3)) })
            waitFor(hasText("Echo: received file «pic.png» (3 bytes)"))
            send("show pic.png")
            waitFor(hasContentDescription("pic.png"))
            // Tapping the image opens a viewer with a close button, and closing it must remove
            // that button.
            compose.onNodeWithContentDescription("pic.png").performClick()
            compose.onNodeWithContentDescription("Закрыть").performClick()
            compose.onNodeWithContentDescription("Закрыть").assertDoesNotExist()

            // After the reload, tapping the uploaded image must show the unavailable-file toast
            // instead of opening it.
            refresh("history reloaded")
            compose.onNodeWithContentDescription("pic.png").performClick()
            awaitToast("Файл недоступен — попросите агента прислать его заново")
        }
    }
}
