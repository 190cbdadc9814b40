package ru.melnerio.agents

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.runBlocking
import ru.melnerio.agents.domain.repository.SessionRepository
import ru.melnerio.agents.presentation.navigation.MelnerioNavGraph
import ru.melnerio.agents.presentation.navigation.Routes
import ru.melnerio.agents.ui.theme.MelnerioTheme
import ru.melnerio.agents.util.LocaleHelper
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var session: SessionRepository

    /**
     * Re-wrap the base context with the app's saved locale so that
     * resources resolve to the user-selected language on launch.
     */
    override fun attachBaseContext(newBase: Context) {
        // Must wrap before super so the activity's resources are created with the saved locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Synchronously read the current session once on startup so we can
        // pick the correct initial destination, then let the live flow
        // dictate transitions afterwards.
        val initialPaired = readInitialPaired()

        setContent {
            MelnerioTheme {
                val nav = rememberNavController()

                // Watch the bridge flow for transitions after startup:
                //   - non-null emission: remember that a session exists;
                //   - non-null → null transition (logout): navigate to
                //     onboarding with `popUpTo(0) { inclusive = true }` so the
                //     entire back stack is wiped. A null emission without a
                //     prior session is skipped by tracking `hadSession`, and so is one on
                //     onboarding/login, where a failed pairing check clears the bridge it saved.
                val bridge by session.bridge.collectAsStateWithLifecycle()
                // Seeded from the startup read so that a null first emission from the flow is not
                // mistaken for a logout when the app launches already paired.
                var hadSession by remember { mutableStateOf(initialPaired) }
                LaunchedEffect(bridge) {
                    if (bridge != null) {
                        hadSession = true
                    } else if (hadSession && nav.currentDestination?.route !in listOf(Routes.ONBOARDING, Routes.LOGIN)) {
                        hadSession = false
                        nav.navigate(Routes.ONBOARDING) {
                            // Popping to id 0 inclusively clears every destination, so back cannot
                            // return to a screen that needed the old session.
                            popUpTo(0) { inclusive = true }
                            // Avoids stacking a second onboarding entry if the null state is
                            // observed again while onboarding is already on top.
                            launchSingleTop = true
                        }
                    }
                }

                // Receives only the startup value; later pairing changes are handled by the effect
                // above rather than by recomposing the graph's start.
                MelnerioNavGraph(isPaired = initialPaired, rootNav = nav)
            }
        }
    }

    /**
     * Blocks the main thread until session.current() returns, so setContent is never reached
     * before the initial pairing state is known.
     */
    private fun readInitialPaired(): Boolean = runBlocking { session.current() != null }
}
