/*
 * Draws the profile and settings screen from the single state of ProfileViewModel and sends every
 * user action back as a view model call or one of the two navigation callbacks from the caller.
 * Each state field drives one piece of UI. Two one-shot signals, the unpaired flag and the toast
 * text, run in LaunchedEffect blocks so they act once per value change, not on every
 * recomposition. Unpair or logout takes two steps: the link only asks, and the destructive call
 * comes from the confirmation dialog. A language change also recreates the hosting Activity.
 */
package ru.melnerio.agents.presentation.profile

import android.Manifest
import android.app.Activity
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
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
import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.ui.components.ActionButton
import ru.melnerio.agents.ui.components.ConfirmDialog
import ru.melnerio.agents.ui.components.QrShareDialog
import ru.melnerio.agents.ui.components.SecondaryButton
import ru.melnerio.agents.ui.components.StatusDot
import ru.melnerio.agents.ui.components.ToggleRow
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.errorC
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.primaryContainer
import ru.melnerio.agents.ui.theme.surfaceContainerHigh
import ru.melnerio.agents.ui.theme.surfaceContainerLow

/**
 * Profile & Configuration screen:
 *  - bridge card (connection status, Reconnect, Unpair)
 *  - action row: Contact Support · Show QR Code
 *  - toggle list: Notifications, Biometric Unlock, Language
 *  - quiet footer version
 */
@Composable
fun ProfileScreen(
    onReconnect: () -> Unit,
    onUnpaired: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen reads the latest state
    // again only when it becomes visible.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Used for Toast and for the Activity cast in the language handler; captured once per
    // composition.
    val context = LocalContext.current

    // Navigate back to pairing once the pair is removed.
    LaunchedEffect(state.unpaired) { if (state.unpaired) onUnpaired() }

    // Show transient feedback once, then consume it.
    LaunchedEffect(state.toast) {
        // The effect is keyed on the toast value, so it restarts only when that value changes by
        // equality; a null value does nothing.
        state.toast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            // Called after show so the view model can drop the message and it is not shown again.
            viewModel.consumeToast()
        }
    }

    // verticalScroll comes before padding, so the 16dp side padding sits inside the scrolled
    // content and scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Screen title; the vertical padding adds to the 16dp spacing between items in the column.
        Text(
            text = stringResource(R.string.profile_title),
            style = MelnerioType.headlineMd,
            color = onSurface,
            modifier = Modifier.padding(vertical = 20.dp)
        )

        // Bridge card
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MelnerioShape.card)
                .background(surfaceContainerLow)
                .border(1.dp, glassStroke, MelnerioShape.card)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header row: icon, text column, then status dot; the text column's weight pushes the
            // dot to the right edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(surfaceContainerHigh),
                    contentAlignment = Alignment.Center
                ) {
                    // Decorative icon, so contentDescription is null and screen readers skip it.
                    Icon(
                        Icons.Filled.Dns,
                        contentDescription = null,
                        tint = primaryContainer,
                        modifier = Modifier.size(22.dp)
                    )
                }
                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                    // Fixed caption shown above the bridge name.
                    Text(
                        text = stringResource(R.string.profile_connected_to),
                        style = MelnerioType.labelCaps,
                        color = onSurfaceVariant
                    )
                    // A blank name, such as one of only spaces, falls back to the generic bridge
                    // label.
                    Text(
                        text = state.name.ifBlank { stringResource(R.string.profile_bridge) },
                        style = MelnerioType.bodyLgBold,
                        color = onSurface
                    )
                    // Server login, when known, above the host URL.
                    state.login?.let {
                        // Shown only when login is non-null; the same null check picks the logout
                        // or unpair wording below.
                        Text(
                            text = it,
                            style = MelnerioType.bodyMd,
                            color = onSurfaceVariant
                        )
                    }
                    // A blank URL shows a dash, so the row keeps its height.
                    Text(
                        text = state.url.ifBlank { "—" },
                        style = MelnerioType.codeSm,
                        color = outline
                    )
                }
                // bridgeOnline is compared with true, so both false and null show OFFLINE, and the
                // pulse runs only when the bridge is known to be online.
                StatusDot(
                    status = if (state.bridgeOnline == true) AgentStatus.ONLINE else AgentStatus.OFFLINE,
                    size = 10.dp,
                    ringColor = surfaceContainerLow,
                    pulse = state.bridgeOnline == true
                )
            }
            // Reconnect goes straight to the caller's callback; the view model is not involved.
            SecondaryButton(
                text = stringResource(R.string.profile_reconnect),
                onClick = onReconnect
            )
            // Red text link rather than a button; clicking only calls askUnpair, and the real
            // removal waits for confirmUnpair in the dialog at the bottom.
            Text(
                text = stringResource(
                    if (state.login != null) R.string.profile_logout else R.string.profile_unpair
                ),
                style = MelnerioType.bodyLgBold,
                color = errorC,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(MelnerioShape.full)
                    .clickableNoRipple { viewModel.askUnpair() }
                    .padding(vertical = 8.dp)
            )
        }

        // Action row
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons take weight 1f, so they split the row evenly; loading follows
            // supportSending while a support request is in progress.
            ActionButton(
                icon = Icons.Filled.SupportAgent,
                label = stringResource(R.string.profile_support),
                modifier = Modifier.weight(1f),
                loading = state.supportSending,
                onClick = viewModel::sendSupport
            )
            // The QR dialog appears once state.qrPayload becomes non-null, and dismissQr is its
            // only close path here.
            ActionButton(
                icon = Icons.Filled.QrCode2,
                label = stringResource(R.string.profile_show_qr),
                modifier = Modifier.weight(1f),
                onClick = viewModel::showQr
            )
        }

        // Toggle list
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MelnerioShape.card)
                .background(surfaceContainerLow)
                .border(1.dp, glassStroke, MelnerioShape.card)
                .padding(8.dp)
        ) {
            // POST_NOTIFICATIONS must be requested (API 33+) before notifications can fire.
            val notifPermission = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { viewModel.toggleNotifications(true) }

            // Turning on with API 33 or higher goes through the permission launcher, whose
            // callback then calls toggleNotifications(true); turning off, or turning on below API
            // 33, goes straight to the view model.
            ToggleRow(
                icon = Icons.Filled.Notifications,
                label = stringResource(R.string.profile_notifications),
                sub = stringResource(R.string.profile_notifications_sub),
                checked = state.notificationsEnabled,
                onCheckedChange = { on ->
                    if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The system dialog shows only when the permission is not yet decided;
                        // otherwise the callback runs at once.
                        notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        viewModel.toggleNotifications(on)
                    }
                }
            )
            // Biometric switch needs no permission prompt here; the new value goes straight to the
            // view model.
            ToggleRow(
                icon = Icons.Filled.Fingerprint,
                label = stringResource(R.string.profile_biometric),
                sub = stringResource(R.string.profile_biometric_sub),
                checked = state.biometricEnabled,
                onCheckedChange = viewModel::toggleBiometric
            )
            // Selecting the current language does nothing; any other choice saves it and recreates
            // the Activity.
            LanguageRow(
                current = state.language,
                onSelect = { lang ->
                    if (lang != state.language) {
                        // Saved before recreate, so the rebuilt screen reads the new language from
                        // state.
                        viewModel.setLanguage(lang)
                        (context as? Activity)?.recreate()
                    }
                }
            )
        }

        // The version comes from state, which takes it from BuildConfig.VERSION_NAME.
        Text(
            text = "MELNERIO Agents v${state.version}",
            style = MelnerioType.bodyMd,
            color = outline,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp)
        )
    }

    // --- Overlays ---
    state.qrPayload?.let { payload ->
        QrShareDialog(payloadJson = payload, onDismiss = viewModel::dismissQr)
    }
    // Unpair and logout both go through a ConfirmDialog; its texts depend on
    // whether a server login exists.
    if (state.showUnpairDialog) {
        // All three texts use the same login check as the link above, so the dialog always matches
        // its label; when state.unpaired turns true, the first LaunchedEffect calls onUnpaired.
        ConfirmDialog(
            title = stringResource(
                if (state.login != null) R.string.profile_logout_title
                else R.string.profile_unpair_title
            ),
            message = stringResource(
                if (state.login != null) R.string.profile_logout_message
                else R.string.profile_unpair_message
            ),
            confirmLabel = stringResource(
                if (state.login != null) R.string.profile_logout_confirm
                else R.string.profile_unpair_confirm
            ),
            destructive = true,
            onConfirm = viewModel::confirmUnpair,
            onDismiss = viewModel::cancelUnpair
        )
    }
}

/**
 * App-language picker: RU / EN chips; [onSelect] receives the chosen language code.
 */
@Composable
private fun LanguageRow(
    current: String,
    onSelect: (String) -> Unit
) {
    // Same layout as the bridge header: 40dp icon circle, weighted text column, controls on the
    // right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(surfaceContainerHigh),
            contentAlignment = Alignment.Center
        ) {
            // Decorative icon, so it has no content description.
            Icon(Icons.Filled.Language, contentDescription = null, tint = primaryContainer,
                modifier = Modifier.size(22.dp))
        }
        // Weight 1f gives the labels the space left after the icon and chips.
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(stringResource(R.string.profile_language), style = MelnerioType.bodyLgBold, color = onSurface)
            Text(stringResource(R.string.profile_language_sub), style = MelnerioType.bodyMd, color = onSurfaceVariant)
        }
        // Chips sit 6dp apart at the right edge of the row.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // RU counts as selected for any code other than "en"; for example, with current "de"
            // RU is highlighted, and tapping it sends "ru", which differs from "de", so the
            // language is saved and the Activity is recreated.
            LangChip("RU", selected = current != "en") { onSelect("ru") }
            // EN is highlighted only for the exact code "en"; tapping it while current is "en" is
            // ignored by the caller's equality check.
            LangChip("EN", selected = current == "en") { onSelect("en") }
        }
    }
}

/**
 * Pill-shaped toggle chip that keeps no state of its own: selected only changes the fill, border
 * and text color, and taps go straight to onClick with the normal ripple.
 */
@Composable
private fun LangChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip uses primaryContainer at 25 percent alpha for the fill and at full strength
    // for the border; otherwise it uses surfaceContainerHigh with the glass stroke.
    Box(
        modifier = Modifier
            .clip(MelnerioShape.full)
            .background(if (selected) primaryContainer.copy(alpha = 0.25f) else surfaceContainerHigh)
            .border(1.dp, if (selected) primaryContainer else glassStroke, MelnerioShape.full)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        // Text color follows the same selected flag as the border, so label and outline change
        // together.
        Text(label, style = MelnerioType.codeSmBold,
            color = if (selected) primaryContainer else onSurfaceVariant)
    }
}

/**
 * Clickable without a press indication.
 */
private fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier =
    this.clickable(
        interactionSource = MutableInteractionSource(),
        indication = null,
        onClick = onClick
    )
