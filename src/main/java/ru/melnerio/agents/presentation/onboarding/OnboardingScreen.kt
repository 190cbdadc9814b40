/*
 * Shows a three-stage onboarding flow: welcome, QR scanner and manual entry. The stage comes from
 * the view model's state, and each stage's buttons and fields call back into the view model to
 * change it. The screen collects that state, calls onPaired once the state reports pairing, and
 * keeps the camera permission and the view model's scan state in step while the scanner is open.
 * Decoded QR text and manual URL/key submissions go to the view model. Login is passed to the
 * caller through onLogin.
 */
package ru.melnerio.agents.presentation.onboarding

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BubbleChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import ru.melnerio.agents.R
import ru.melnerio.agents.ui.components.MelnerioTextButton
import ru.melnerio.agents.ui.components.PrimaryButton
import ru.melnerio.agents.ui.components.QrScannerOverlay
import ru.melnerio.agents.ui.components.ScanState
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.surface
import ru.melnerio.agents.ui.theme.surfaceContainer
import ru.melnerio.agents.ui.theme.MelnerioGradients
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.util.QrCameraPreview

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun OnboardingScreen(
    onPaired: () -> Unit,
    onLogin: () -> Unit = {},
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    // Each emitted state recomposes the screen, and collection pauses while the lifecycle is below
    // STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The permission state survives recompositions, and a change in its status recomposes the
    // screen and re-runs the effects keyed on it below.
    val camera = rememberPermissionState(Manifest.permission.CAMERA)

    // This is keyed on paired, so onPaired runs when the effect first enters composition with
    // paired true and each time paired changes to true. Recompositions with an unchanged true
    // value do not call it again.
    LaunchedEffect(state.paired) { if (state.paired) onPaired() }

    // Запрашиваем камеру только когда реально показали сканер.
    LaunchedEffect(state.stage, camera.status) {
        // This effect is keyed on the whole status object. A denied status whose details change
        // re-runs it, and while the stage is still SCANNER the request is launched again.
        if (state.stage == OnboardingStage.SCANNER && !camera.status.isGranted) {
            camera.launchPermissionRequest()
        }
    }
    // Keyed on isGranted rather than the full status, so this re-runs only when the grant flips,
    // not when the denial rationale changes. On the first composition of SCANNER the permission is
    // usually not yet granted, so onPermissionDenied is called while the request from the effect
    // above is still pending; the view model must accept being told "denied" before the user has
    // answered, and a later grant turns the denied scanner back to scanning.
    LaunchedEffect(state.stage, camera.status.isGranted) {
        // If the permission is granted but scanState is anything other than PERMISSION_DENIED,
        // nothing happens. A scan that is running or showing an error is not reset.
        if (state.stage == OnboardingStage.SCANNER && !camera.status.isGranted) viewModel.onPermissionDenied()
        else if (state.stage == OnboardingStage.SCANNER && state.scanState == ScanState.PERMISSION_DENIED) viewModel.retryScan()
    }

    Box(modifier = Modifier.fillMaxSize().background(surface)) {
        // Only the current stage's content stays in composition, so leaving SCANNER disposes the
        // camera preview.
        when (state.stage) {
            OnboardingStage.WELCOME -> WelcomeContent(
                onLogin = onLogin,
                onScan = viewModel::goScanner,
                onManual = viewModel::goManual,
            )
            OnboardingStage.SCANNER -> {
                // The preview exists only while the permission is granted. The overlay is declared
                // later in the same Box, so it always draws on top and renders whatever scanState
                // says, including the denied UI.
                if (camera.status.isGranted) {
                    QrCameraPreview(onDecoded = viewModel::onQrDecoded, modifier = Modifier.fillMaxSize())
                }
                // onOpenSettings opens this app's system details page, built from a package URI.
                // When the status later reports granted, the effect above calls retryScan.
                QrScannerOverlay(
                    state = state.scanState,
                    errorText = state.errorText,
                    onManualEntry = viewModel::goManual,
                    onRetry = viewModel::retryScan,
                    onOpenSettings = {
                        context.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null),
                            ),
                        )
                    },
                )
            }
            // The fields are controlled. Their text comes from state, and each edit goes through
            // updateUrl/updateKey, so the input only changes once the view model emits the new
            // value.
            OnboardingStage.MANUAL -> ManualContent(
                url = state.manualUrl,
                key = state.manualKey,
                error = state.errorText,
                onUrl = viewModel::updateUrl,
                onKey = viewModel::updateKey,
                onConnect = viewModel::submitManual,
                onBack = viewModel::goWelcome,
            )
        }
    }
}

/**
 * Stateless layout. Scan and manual entry change the stage in the view model, while login goes to
 * the caller's callback.
 */
@Composable
private fun WelcomeContent(
    onLogin: () -> Unit,
    onScan: () -> Unit,
    onManual: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(Icons.Filled.BubbleChart, null, tint = primary, modifier = Modifier.size(64.dp))
        Text(
            stringResource(R.string.onb_title),
            style = MelnerioType.displayLg.copy(brush = MelnerioGradients.titleText),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 20.dp),
        )
        Text(
            stringResource(R.string.onb_subtitle),
            style = MelnerioType.bodyMd,
            color = onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp),
        )
        PrimaryButton(
            text = stringResource(R.string.onb_login_btn),
            onClick = onLogin,
            modifier = Modifier.padding(top = 40.dp),
        )
        Box(modifier = Modifier.padding(top = 12.dp)) {
            MelnerioTextButton(
                stringResource(R.string.onb_scan_qr),
                onClick = onScan,
            )
        }
        Box(modifier = Modifier.padding(top = 4.dp)) {
            MelnerioTextButton(
                stringResource(R.string.onb_manual),
                onClick = onManual,
                color = onSurfaceVariant,
            )
        }
    }
}

/**
 * Stateless form. The error it shows is the same errorText field the scanner overlay reads.
 */
@Composable
private fun ManualContent(
    url: String,
    key: String,
    error: String?,
    onUrl: (String) -> Unit,
    onKey: (String) -> Unit,
    onConnect: () -> Unit,
    onBack: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().imePadding().padding(32.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text(stringResource(R.string.onb_manual_title), style = MelnerioType.headlineMd, color = onSurface)
        Text(
            stringResource(R.string.onb_manual_subtitle),
            style = MelnerioType.bodyMd,
            color = onSurfaceVariant,
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
        )
        // The sample URL hint is a literal, while the key hint is a string resource.
        Field(url, "https://bridge.example.com", onUrl)
        Box(modifier = Modifier.padding(top = 12.dp)) {
            Field(key, stringResource(R.string.onb_key_placeholder), onKey)
        }
        // A null error removes the line entirely, so the connect button moves up by its height.
        if (error != null) {
            Text(error, color = primary, style = MelnerioType.bodyMd, modifier = Modifier.padding(top = 12.dp))
        }
        PrimaryButton(
            text = stringResource(R.string.onb_connect),
            onClick = onConnect,
            modifier = Modifier.padding(top = 24.dp),
        )
        Box(modifier = Modifier.padding(top = 8.dp)) {
            MelnerioTextButton(
                stringResource(R.string.common_back),
                onClick = onBack,
                color = onSurfaceVariant,
            )
        }
    }
}

/** Поле ввода с подсказкой при пустом значении. */
@Composable
private fun Field(value: String, placeholder: String, onValueChange: (String) -> Unit) {
    // The box is clipped before the background is applied, so the fill takes the card's rounded
    // shape. The border uses the same shape so it follows the clipped edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MelnerioShape.card)
            .background(surfaceContainer)
            .border(1.dp, glassStroke, MelnerioShape.card)
            .padding(horizontal = 16.dp, vertical = 16.dp),
    ) {
        // The placeholder and the text field overlap in the same Box. The placeholder is composed
        // only while value is empty, and the field is drawn above it, so typing replaces the hint.
        if (value.isEmpty()) {
            Text(placeholder, style = MelnerioType.bodyLg, color = outline)
        }
        // The field draws no decoration of its own, so the surrounding Box provides the
        // background, border and padding.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            textStyle = MelnerioType.bodyLg.copy(color = onSurface),
            cursorBrush = SolidColor(primary),
        )
    }
}
