/*
 * Drives onboarding pairing through the Compose UI under Robolectric, against the bridge from
 * BridgeTest. The manual path fills the first two editable fields with address and key and taps
 * Connect. A good pair must reach the agents list and leave the key in SecureStorage, while each
 * bad input must leave storage empty and the form on screen. The QR path grants the camera by
 * replaying the permission result to the activity. It then feeds decoded text straight to the
 * screen's OnboardingViewModel, which it finds by reading NavControllerViewModel's per-entry
 * stores through reflection.
 */
package ru.melnerio.agents

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavControllerViewModel
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.melnerio.agents.data.local.SecureStorage
import ru.melnerio.agents.presentation.onboarding.OnboardingViewModel
import ru.melnerio.agents.util.decodeQr
import ru.melnerio.agents.util.generateQrBitmap

/** A URL on 127.0.0.1 where nothing listens. */
fun deadUrl() = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { "http://127.0.0.1:${it.localPort}" }

/** Pairing by key and by QR code from onboarding. */
@RunWith(AndroidJUnit4::class)
class PairingTest : BridgeTest() {

    /**
     * Index 0 is taken as the address field and index 1 as the key field, so a layout that
     * reorders the text inputs would swap them.
     */
    private fun manual(url: String, key: String) {
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(url)
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement(key)
        compose.onNodeWithText("Connect").performClick()
    }

    @Test
    fun pairsByKey() = launch().use {
        compose.onNodeWithText("Enter key manually").performClick()
        manual(bridge.url, KEY)
        waitForText("Echo")
        // Reaching Echo alone does not prove the key was kept; reading through a fresh
        // SecureStorage checks that it was written to storage.
        assertEquals(KEY, SecureStorage(app).read()?.key)
    }

    @Test
    fun manualPairingErrorsLeaveNoSession() = launch().use {
        compose.onNodeWithText("Enter key manually").performClick()
        // Each pair is an address and the error text expected for it: empty input, an address
        // without the https scheme, the real bridge with a wrong key, and a port where nothing
        // listens. Only the empty case sends an empty key, so every other case fails on address or
        // key alone.
        listOf(
            "" to "Заполните адрес и ключ",
            "127.0.0.1" to "Адрес должен начинаться с https://",
            bridge.url to "Ключ недействителен — отсканируйте свежий QR-код",
            deadUrl() to "Мост недоступен. Проверьте адрес и интернет",
        ).forEach { (url, text) ->
            manual(url, if (url.isEmpty()) "" else "wrong-key")
            waitForText(text)
            // After every failure the form must still be shown and nothing saved; Back followed by
            // reopening the manual form gives the next pair a fresh form.
            compose.onNodeWithText("Connect").assertExists()
            assertNull(SecureStorage(app).read())
            compose.onNodeWithText("Back").performClick()
            compose.onNodeWithText("Enter key manually").performClick()
        }
    }

    @Test
    fun pairsByQrOnceCameraIsGranted() = launch().use { scenario ->
        compose.onNodeWithText("Scan QR code").performClick()
        compose.waitForIdle()
        lateinit var activity: ComponentActivity
        scenario.onActivity { activity = it }
        // Robolectric records the permission request instead of showing a dialog, so the test
        // answers it itself with the same request code.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        // Granting in the shadow application before delivering the result makes a later permission
        // check agree with the granted result passed to the activity.
        shadowOf(app).grantPermissions(CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        waitForText("Наведите камеру на QR-код")
        val vm = screenViewModel<OnboardingViewModel>(activity)
        // A QR holding an ordinary web address decodes but is not a pairing payload, so the
        // invalid-QR error must show; the retry button returns to scanning before the real payload
        // is fed.
        vm.onQrDecoded(qrFrame("https://example.com")!!)
        waitForText("Некорректный QR-код")
        compose.onNodeWithText("Повторить").performClick()
        vm.onQrDecoded(qrFrame(bridge.pairingPayload())!!)
        waitForText("Echo")
        assertEquals(bridge.url, SecureStorage(app).read()?.url)
    }

    /** What QrCameraPreview's analyzer reads from a camera frame showing a QR code of [text]. */
    private fun qrFrame(text: String): String? {
        val bmp = generateQrBitmap(text)
        // getPixels fills the array row by row with a stride equal to the width, so index y *
        // width + x is pixel (x, y).
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // The red channel of each pixel becomes the single byte per pixel that decodeQr reads,
        // laid out in the same row order.
        return decodeQr(ByteArray(px.size) { Color.red(px[it]).toByte() }, bmp.width, bmp.height)
    }

    /** The view model hiltViewModel() gave the screen: it lives in its nav entry's store. */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> screenViewModel(activity: ComponentActivity): T {
        // The activity's ViewModelStore holds the NavControllerViewModel, which keeps one
        // ViewModelStore per back-stack entry.
        val nav = NavControllerViewModel.getInstance(activity.viewModelStore)
        // That map is a private field, so reflection opens it; this helper depends on the field
        // keeping that name.
        val stores = NavControllerViewModel::class.java.getDeclaredField("viewModelStores")
            .apply { isAccessible = true }.get(nav) as Map<String, ViewModelStore>
        // Collects the view models from every entry's store and requires exactly one of type T;
        // single() throws if there are none or several.
        return stores.values.flatMap { s -> s.keys().map { s[it] } }.filterIsInstance<T>().single()
    }
}
