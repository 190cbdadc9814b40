/*
 * Checks that agent replies arriving while the app is in the background become notifications. It
 * covers HistoryPollWorker run directly and a chat stream that completes after the activity is
 * stopped. Setup grants the notification permission, pairs by key and enables notifications, so
 * each test starts able to notify. deps reaches the worker's Hilt entry point for preferences and
 * the chat store, and posted renders every posted notification as "title: text".
 */
package ru.melnerio.agents.work

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.melnerio.agents.BridgeTest
import ru.melnerio.agents.util.AppForeground

/** New agent replies are notified while the app is in the background. */
@RunWith(AndroidJUnit4::class)
class BackgroundRepliesTest : BridgeTest() {

    private val deps get() = EntryPointAccessors.fromApplication(app, HistoryPollWorker.Deps::class.java)
    /**
     * Reads every notification recorded by the shadow NotificationManager, so a list that stays
     * the same after a poll means that poll posted nothing.
     */
    private val posted get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) + ": " + it.extras.getString(Notification.EXTRA_TEXT) }

    @Before fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        pairByKey()
        deps.appPrefs().setNotificationsEnabled(true)
    }

    /**
     * Runs doWork on the calling thread through runBlocking, with no WorkManager scheduling.
     */
    private fun poll(): ListenableWorker.Result = runBlocking { TestListenableWorkerBuilder<HistoryPollWorker>(app).build().doWork() }

    @Test
    fun pollWorkerNotifiesNewRepliesOnlyInBackground() {
        // The flag is set directly to put the app in the background for the worker.
        AppForeground.isForeground = false
        bridge.failNext(1)
        // The failed agent-list request makes the worker ask for a retry.
        assertEquals(ListenableWorker.Result.retry(), poll()) // no agent list
        bridge.postAgentReply("echo", "first")
        // With an empty local cache, the first successful poll only saves the history into the
        // chat store and posts nothing.
        assertEquals(ListenableWorker.Result.success(), poll())
        assertEquals(emptyList<String>(), posted) // empty cache: seeded only
        assertEquals("first", deps.chatStore().messages("echo").last().text)

        // A reply newer than the cached history is notified with the agent name as title and the
        // reply as text.
        bridge.postAgentReply("echo", "second")
        poll()
        assertEquals(listOf("Echo: second"), posted)
        assertEquals(listOf("first", "second"), deps.chatStore().messages("echo").map { it.text })

        // A reply in the foreground, then one with notifications turned off, must both post
        // nothing, so the list is unchanged.
        AppForeground.isForeground = true
        bridge.postAgentReply("echo", "third")
        poll()
        AppForeground.isForeground = false
        deps.appPrefs().setNotificationsEnabled(false)
        bridge.postAgentReply("echo", "fourth")
        poll()
        assertEquals(listOf("Echo: second"), posted)
    }

    @Test
    fun chatReplyArrivingInBackgroundIsNotified() {
        // The gate holds the stream answer for the "later" message until the app is in the
        // background.
        val gate = CountDownLatch(1)
        val inner = bridge.server.dispatcher
        bridge.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                inner.dispatch(request).also { if (request.path!!.endsWith("/stream") && "later" in request.body.clone().readUtf8()) gate.await(5, TimeUnit.SECONDS) }
        }
        launch().use { scenario ->
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("Echo")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Echo").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("now")
            compose.onNodeWithContentDescription("Отправить").performClick()
            // The first reply arrives while the activity is resumed, so nothing may be posted.
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("received «now»", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            assertEquals(emptyList<String>(), posted) // foreground

            compose.onNode(hasSetTextAction()).performTextInput("later")
            compose.onNodeWithContentDescription("Отправить").performClick()
            // Moving to CREATED stops the activity, and a second of main-looper time lets the app
            // mark itself as not in the foreground before the gate opens.
            scenario.moveToState(Lifecycle.State.CREATED)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertFalse(AppForeground.isForeground)
            gate.countDown()
            compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); posted.isNotEmpty() }
            assertEquals(listOf("Echo: Echo: received «later» (5 chars)"), posted)
        }
    }
}
