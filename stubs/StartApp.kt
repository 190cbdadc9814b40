// The start command (see README): runs the app in Robolectric, its host here, with the bridge
// stand-in listening on 127.0.0.1, and saves a screenshot of the screen the app shows.
// Not a test: surefire runs it only when named with -Dtest=StartApp.
package ru.melnerio.agents.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.melnerio.agents.MainActivity

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubBridge(
            BridgeSettings(
                agents = listOf(StubAgent("echo", "Echo", "laptop", "sonnet"), StubAgent("scribe", "Scribe", "server", "opus", "busy")),
                pairingKey = System.getProperty("bridge.key", "start-key"),
                users = listOf(StubUser("demo", "demo", "Home")),
            ),
        ).use { bridge ->
            println("Bridge stand-in: ${bridge.url}  key: ${bridge.settings.pairingKey}  login: demo/demo")
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.waitForIdle()
                val out = File(System.getProperty("start.screenshot", "target/start-screen.png"))
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: ${out.absolutePath}")
            }
        }
    }
}
