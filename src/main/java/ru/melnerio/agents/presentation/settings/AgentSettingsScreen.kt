/*
 * Shows the agent's settings page, driven by the state that AgentSettingsViewModel exposes. Each
 * recomposition reads that state to draw the agent header, four info cards, a wrapping row of
 * context chips and two switches. The switches send changes back through the view model's toggle
 * methods, and their checked values come only from the state. Two side effects handle navigation
 * back when the state reports unauthorized and showing each toast message once.
 */
package ru.melnerio.agents.presentation.settings

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.LaptopMac
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.melnerio.agents.R
import ru.melnerio.agents.ui.components.AddChip
import ru.melnerio.agents.ui.components.AgentHero
import ru.melnerio.agents.ui.components.BentoCard
import ru.melnerio.agents.ui.components.ContextChip
import ru.melnerio.agents.ui.components.SubPageTopBar
import ru.melnerio.agents.ui.components.ToggleRow
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.outlineVariant
import ru.melnerio.agents.ui.theme.surfaceContainerLow

/**
 * A Hilt-provided view model is used by default, so callers usually pass only the back action.
 * FlowRow needs the ExperimentalLayoutApi opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AgentSettingsScreen(
    onBack: () -> Unit,
    viewModel: AgentSettingsViewModel = hiltViewModel()
) {
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the started state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on the flag, so this runs on first composition and on each change, and leaves only
    // when the flag is true. Leaving on first composition also covers an already unauthorized
    // state.
    LaunchedEffect(state.unauthorized) { if (state.unauthorized) onBack() }
    // Keyed on the message text, so a new message restarts the effect. consumeToast runs right
    // after the toast is shown so the view model can drop the message it has delivered.
    LaunchedEffect(state.toast) {
        state.toast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeToast()
        }
    }

    Column(Modifier.fillMaxSize()) {
        SubPageTopBar(stringResource(R.string.settings_title), onBack)

        // weight(1f) gives this column all the height left below the top bar. Only the content
        // scrolls, and the bar stays fixed.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // With the 16dp spacing between children, this 16dp box puts 32dp of space above the
            // agent header.
            Box(Modifier.height(16.dp))

            AgentHero(
                name = state.name,
                avatarUrl = state.avatarUrl,
                status = state.status,
                statusLabel = state.statusLabel
            )

            // Bento: Коннектор + Машина
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Each card takes weight(1f), so the two cards split the row width equally after
                // the 12dp gap. Alignment.Top keeps a taller card from moving its neighbour.
                BentoCard(Icons.Filled.Hub, "Коннектор", state.connector, Modifier.weight(1f))
                BentoCard(Icons.Filled.LaptopMac, "Машина", state.machine, Modifier.weight(1f))
            }
            // Bento: Модель + Аптайм
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                BentoCard(Icons.Filled.Memory, "Модель", state.model, Modifier.weight(1f))
                BentoCard(Icons.Filled.Timer, "Аптайм", state.uptime, Modifier.weight(1f))
            }

            // Контекст
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(MelnerioShape.card)
                    .background(surfaceContainerLow)
                    .border(1.dp, glassStroke, MelnerioShape.card)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Контекст", color = onSurface, style = MelnerioType.headlineSm)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The icon is chosen by position, not by the text. Index 0 gets Folder, 1 gets
                    // CalendarMonth, 2 gets Folder again. Reordering the contexts changes their
                    // icons.
                    state.contexts.forEachIndexed { i, c ->
                        ContextChip(if (i % 2 == 0) Icons.Filled.Folder else Icons.Filled.CalendarMonth, c)
                    }
                    AddChip({})
                }
            }

            // Параметры
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(MelnerioShape.card)
                    .background(surfaceContainerLow)
                    .border(1.dp, glassStroke, MelnerioShape.card)
                    .padding(8.dp)
            ) {
                // The checked value comes from the state, so the switch shows a change only after
                // toggleVoice updates that state.
                ToggleRow(
                    Icons.Filled.RecordVoiceOver,
                    "Голосовые ответы",
                    "Аудио синтез активен",
                    state.voiceEnabled,
                    viewModel::toggleVoice
                )
                // Padding comes before background, so the 1dp divider is drawn 12dp in from each
                // side of the card. It sits at 40% opacity.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .padding(horizontal = 12.dp)
                        .background(outlineVariant.copy(alpha = 0.4f))
                )
                ToggleRow(
                    Icons.Filled.Notifications,
                    "Уведомления",
                    "Push-сообщения",
                    state.notificationsEnabled,
                    viewModel::toggleNotifications
                )
            }

            // Together with the 16dp gap before it, this leaves 40dp below the last card when
            // scrolled to the end.
            Box(Modifier.height(24.dp))
        }
    }
}
