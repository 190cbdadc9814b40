package ru.melnerio.agents.profile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.melnerio.agents.BridgeTest
import ru.melnerio.agents.BuildConfig
import ru.melnerio.agents.data.local.SecureStorage
import ru.melnerio.agents.presentation.profile.ProfileViewModel
import ru.melnerio.agents.work.HistoryPollWorker

/** The profile tab with a key session and a login session against the bridge stand-in. */
@RunWith(AndroidJUnit4::class)
class ProfileTest : BridgeTest() {

    /**
     * Each poll first idles the paused main looper, so coroutines and toasts posted to the main
     * thread run before the condition is checked; waitUntil throws ComposeTimeoutException if the
     * condition stays false for 5 s.
     */
    private fun waitFor(cond: () -> Boolean) = compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    /**
     * Waiting for "Profile" first covers the moment after launch when the tab bar is not yet
     * composed; "Connected to" is the header the profile screen shows once it is open.
     */
    private fun openProfile() {
        waitFor { shown("Profile") }
        compose.onNodeWithText("Profile").performClick()
        waitFor { shown("Connected to") }
    }

    /**
     * fetchSemanticsNodes on onAllNodes gives an empty list when nothing matches, so this returns
     * false instead of failing as an assertion would; hasText matches the whole text by default.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * The reset keeps a toast from an earlier click from being read as this one; waitFor fails the
     * test if no toast appears, so the returned text comes from a toast raised after this click.
     */
    private fun toastAfterClick(label: String): String? {
        ShadowToast.reset()
        compose.onNodeWithText(label).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Decodes the QR code drawn by the dialog's Image (its bitmap painter). */
    private fun shownQr(): String {
        // Walks the modifiers of the node labelled "QR-код доступа" and reflectively calls
        // getPainter on each; firstNotNullOf takes the first that yields a BitmapPainter and
        // throws if none does.
        val painter = compose.onNodeWithContentDescription("QR-код доступа").fetchSemanticsNode().layoutInfo.getModifierInfo()
            .firstNotNullOf { i -> i.modifier.javaClass.methods.find { it.name == "getPainter" }?.apply { isAccessible = true }?.invoke(i.modifier) as? BitmapPainter }
        // BitmapPainter keeps its ImageBitmap in the private field "image", read by reflection and
        // turned into an Android Bitmap for pixel access.
        val bmp = (BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap).asAndroidBitmap()
        // getPixels with stride = width fills one ARGB int per pixel row by row, the layout
        // RGBLuminanceSource expects.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // HybridBinarizer thresholds the pixels to black and white; QRCodeReader throws if it
        // finds no code, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    @Test
    fun keySessionCardSupportQrAndUnpair() {
        pairByKey()
        launch().use { scenario ->
            openProfile()
            compose.onNodeWithText("Bridge").assertExists()
            compose.onNodeWithText(bridge.url).assertExists()
            // The version comes from BuildConfig, so the expected text follows the build's
            // versionName.
            compose.onNodeWithText("MELNERIO Agents v${BuildConfig.VERSION_NAME}").assertExists()
            lateinit var vm: ProfileViewModel
            // Reads the ProfileViewModel from the activity's ViewModelStore, so its state can be
            // awaited directly rather than through screen text.
            scenario.onActivity { vm = ViewModelProvider(it)[ProfileViewModel::class.java] }
            // Waits until a ping has reported the bridge reachable before the support calls below.
            waitFor { vm.state.value.bridgeOnline == true }

            assertEquals("Bridge: support signal #1 received (0 chars of note)", toastAfterClick("Support"))
            // failNext(1) makes the next request on any route answer 500 before routing, so the
            // second tap fails without raising the support counter, and the app shows its own
            // retry text instead of the bridge's message.
            bridge.failNext(1)
            assertEquals("Не удалось отправить сигнал, попробуйте ещё раз", toastAfterClick("Support"))

            compose.onNodeWithText("Show QR").performClick()
            // Both sides are parsed as JSON, so key order and spacing in the app's encoding do not
            // affect the comparison.
            assertEquals(Json.parseToJsonElement(bridge.pairingPayload()), Json.parseToJsonElement(shownQr()))
            compose.onNodeWithText("Закрыть").performClick()

            // Reconnect leads to the Welcome screen; Back then returns to the profile, and
            // "Connected to" shows that the session survived.
            compose.onNodeWithText("Reconnect").performClick()
            waitFor { shown("Welcome") }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor { shown("Connected to") }

            // With the server shut down, pingBridge is called directly so the check runs now and
            // flips bridgeOnline to false.
            bridge.stop()
            vm.pingBridge()
            waitFor { vm.state.value.bridgeOnline == false }

            // Unpairing is tested while the bridge is unreachable: after confirmation the app
            // returns to Welcome and SecureStorage holds nothing.
            compose.onNodeWithText("Unpair bridge").performClick()
            compose.onNodeWithText("Unpair bridge?").assertExists()
            // substring = true matches the dialog body by this fragment, so the rest of its
            // wording is not pinned.
            compose.onNodeWithText("This device will forget the bridge", substring = true).assertExists()
            compose.onNodeWithText("Unpair").performClick()
            waitFor { shown("Welcome") }
            assertNull(SecureStorage(app).read())
        }
    }

    @Test
    fun loginSessionLogsOutAndRevokes() {
        launch().use {
            // No pairing was done, so launch shows onboarding with the login entry point.
            compose.onNodeWithText("Sign in with login").performClick()
            waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 3 }
            // The three fields are taken in order as URL, login and password; replacement
            // overwrites whatever the URL field already holds, while the other two are typed into.
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(bridge.url)
            compose.onAllNodes(hasSetTextAction())[1].performTextInput("anna")
            compose.onAllNodes(hasSetTextAction())[2].performTextInput("secret")
            // Requiring a click action picks the button, so a non-clickable node with the same
            // text cannot match.
            compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
            openProfile()
            compose.onNodeWithText("Home").assertExists()
            compose.onNodeWithText("anna").assertExists()
            // After a login the stored key is the session token, read here so it can be replayed
            // once the app has logged out.
            val token = SecureStorage(app).read()!!.key

            compose.onNodeWithText("Log out").performClick()
            compose.onNodeWithText("Log out?").assertExists()
            compose.onNodeWithText("Your server session will end", substring = true).assertExists()
            // The dialog's confirm button has the same text as the profile button, so it is chosen
            // as the "Log out" node inside a dialog.
            compose.onNode(hasText("Log out") and hasAnyAncestor(isDialog())).performClick()
            waitFor { shown("Welcome") }
            assertNull(SecureStorage(app).read())
            val call = Request.Builder().url("${bridge.url}/api/agents").header("Authorization", "Bearer $token").build()
            assertEquals(401, OkHttpClient().newCall(call).execute().use { it.code })
        }
    }

    @Test
    fun notificationsToggleAsksPermissionAndSchedulesPolling() {
        // Installs WorkManager's test instance so getInstance works under Robolectric and unique
        // work can be inspected.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val prefs = app.getSharedPreferences("melnerio_prefs", Context.MODE_PRIVATE)
        // get() blocks on the future, and single() asserts that exactly one WorkInfo exists for
        // the unique name "history_poll".
        fun poll() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("history_poll").get().single()
        pairByKey()
        launch().use { scenario ->
            openProfile()
            // performScrollTo brings the toggle into view in case it sits below the fold of the
            // scrolling profile.
            compose.onNodeWithText("Notifications").performScrollTo().performClick()
            // Robolectric only records the permission request, so the test grants
            // POST_NOTIFICATIONS and delivers the granted result to the activity itself, as the
            // system would after the user allows it.
            scenario.onActivity { a ->
                val asked = shadowOf(a).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
                shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            // The preference turns true only after the grant result is handled, so the test waits
            // on it.
            waitFor { prefs.getBoolean("notifications_enabled", false) }
            // WorkManager tags each request with its worker's class name; a state that is not
            // finished means the polling is enqueued, blocked or running.
            assertTrue(HistoryPollWorker::class.java.name in poll().tags && !poll().state.isFinished)

            // The wait uses default true, so a missing key counts as still enabled and the test
            // keeps waiting.
            compose.onNodeWithText("Notifications").performScrollTo().performClick()
            waitFor { !prefs.getBoolean("notifications_enabled", true) }
            assertEquals(WorkInfo.State.CANCELLED, poll().state)
        }
    }

    @Test
    fun languageSwitchRecreatesAndPersists() {
        pairByKey()
        launch().use {
            openProfile() // a blank saved language shows RU selected, so EN comes first
            // Choosing EN is awaited through the English header.
            compose.onNodeWithText("EN").performScrollTo().performClick()
            waitFor { shown("Connected to") }
            // Choosing RU is awaited through the Russian header.
            compose.onNodeWithText("RU").performScrollTo().performClick()
            waitFor { shown("Подключено к") }
        }
        // A fresh launch still shows the Russian tab title, so the choice was saved and not only
        // applied to the running activity.
        launch().use { waitFor { shown("Агенты") } }
    }
}
