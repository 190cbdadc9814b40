/*
 * Draws the camera-scanning overlay as two layers in one full-size Box: a Canvas that dims
 * everything outside a centred square and marks its corners, and a bottom-aligned Column of hints
 * and buttons. Both layers branch on the same ScanState, which also picks the accent colour shared
 * by the corner marks and the scanline. The caller owns the state and all actions. The overlay
 * only reports taps through onManualEntry, onRetry and onOpenSettings, and shows errorText only in
 * the ERROR state.
 */
package ru.melnerio.agents.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.scrim
import ru.melnerio.agents.ui.theme.statusBusy
import ru.melnerio.agents.ui.theme.statusOnline

/** Поверх превью камеры: вырез рамки, подсказка, ручной ввод, fallback-состояния. */
@Composable
fun QrScannerOverlay(
    state: ScanState,
    modifier: Modifier = Modifier,
    errorText: String? = null,
    onManualEntry: () -> Unit,
    onRetry: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Green once a code is read or pairing runs, busy colour on error, primary in every other
    // state, such as SCANNING and PERMISSION_DENIED.
    val accent = when (state) {
        ScanState.DETECTED, ScanState.PAIRING -> statusOnline
        ScanState.ERROR -> statusBusy
        else -> primary
    }
    // Goes from 0 to 1 and back, taking 1800 ms each way. The transition keeps running in every
    // state, but its value is drawn only while SCANNING.
    val lineY by rememberInfiniteTransition(label = "scanline")
        .animateFloat(0f, 1f, infiniteRepeatable(tween(1800), RepeatMode.Reverse), label = "y")

    Box(modifier.fillMaxSize()) {
        Canvas(Modifier.fillMaxSize()) {
            // The cutout is a 260dp square, centred horizontally and lifted 40dp above centre. For
            // a 400×800 px canvas at density 1: s=260, cx=70, cy=230.
            val s = 260.dp.toPx()
            val cx = (size.width - s) / 2f
            val cy = (size.height - s) / 2f - 40.dp.toPx()
            // Four scrim strips leave the square clear. With the numbers above, top covers y
            // 0..230 and bottom covers 490..800, both full width. Left (x 0..70) and right (x
            // 330..400) span only the square's height, so the strips never overlap.
            drawRect(scrim, size = androidx.compose.ui.geometry.Size(size.width, cy))
            drawRect(scrim, topLeft = Offset(0f, cy + s), size = androidx.compose.ui.geometry.Size(size.width, size.height - cy - s))
            drawRect(scrim, topLeft = Offset(0f, cy), size = androidx.compose.ui.geometry.Size(cx, s))
            drawRect(scrim, topLeft = Offset(cx + s, cy), size = androidx.compose.ui.geometry.Size(size.width - cx - s, s))
            // L is the length of each corner arm and w is its stroke width.
            val L = 36.dp.toPx(); val w = 4.dp.toPx()
            // Each corner is paired with the ends of its two arms, one horizontal and one
            // vertical, drawn inward along the square's edges.
            listOf(
                Offset(cx, cy) to listOf(Offset(cx + L, cy), Offset(cx, cy + L)),
                Offset(cx + s, cy) to listOf(Offset(cx + s - L, cy), Offset(cx + s, cy + L)),
                Offset(cx, cy + s) to listOf(Offset(cx + L, cy + s), Offset(cx, cy + s - L)),
                Offset(cx + s, cy + s) to listOf(Offset(cx + s - L, cy + s), Offset(cx + s, cy + s - L)),
            ).forEach { (o, ends) -> ends.forEach { e -> drawLine(accent, o, e, w, cap = StrokeCap.Round) } }
            if (state == ScanState.SCANNING) {
                // lineY scales across the square's height, so the line sweeps from the top edge
                // (cy) to the bottom edge (cy+s). It is inset 8dp from each side so it stays
                // inside the corner marks.
                val yy = cy + lineY * s
                drawLine(accent.copy(alpha = 0.8f), Offset(cx + 8.dp.toPx(), yy), Offset(cx + s - 8.dp.toPx(), yy), strokeWidth = 2.dp.toPx())
            }
        }

        // The 32dp padding and bottom arrangement stack the messages near the screen's bottom,
        // below the cutout.
        Column(
            Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Exactly one message block is shown per state, and only DETECTED has no button.
            when (state) {
                ScanState.DETECTED -> Text(
                    "Код считан. Подключаемся…",
                    color = statusOnline,
                    style = MelnerioType.bodyLg,
                    textAlign = TextAlign.Center,
                )
                ScanState.PAIRING -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(Modifier.size(28.dp), color = primary, strokeWidth = 2.dp)
                    Text("Подключаемся к хосту…", Modifier.padding(top = 12.dp), color = onSurface, style = MelnerioType.bodyLg)
                }
                ScanState.PERMISSION_DENIED -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Нет доступа к камере", color = onSurface, style = MelnerioType.headlineSm)
                    Text(
                        "Разрешите доступ в настройках, чтобы сканировать QR-код.",
                        Modifier.padding(top = 8.dp), color = onSurfaceVariant, style = MelnerioType.bodyMd, textAlign = TextAlign.Center,
                    )
                    Box(Modifier.padding(top = 16.dp)) {
                        MelnerioTextButton("Открыть настройки", onClick = onOpenSettings)
                    }
                }
                ScanState.SCANNING -> Text(
                    "Наведите камеру на QR-код\nна десктопе MELNERIO Agents",
                    color = onSurface, style = MelnerioType.bodyLg, textAlign = TextAlign.Center,
                )
                ScanState.ERROR -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The caller's error message, or a generic pairing-failure text when errorText
                    // is null.
                    Text(
                        errorText ?: "Ошибка сопряжения",
                        color = onSurface, style = MelnerioType.bodyLg, textAlign = TextAlign.Center,
                    )
                    Box(Modifier.padding(top = 16.dp)) {
                        MelnerioTextButton("Повторить", onClick = onRetry)
                    }
                }
            }
            // Manual entry is offered only while scanning, below the aiming hint.
            if (state == ScanState.SCANNING) {
                Box(Modifier.padding(top = 16.dp)) {
                    MelnerioTextButton(
                        "Ввести код вручную",
                        color = onSurfaceVariant,
                        onClick = onManualEntry,
                    )
                }
            }
        }
    }
}
