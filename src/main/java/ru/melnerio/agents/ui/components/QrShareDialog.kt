/*
 * Shows a modal dialog that turns a caller-supplied JSON string into a QR image. The dialog also
 * holds a title, scanning instructions, a warning and a close button. The bitmap is built once for
 * each distinct payload and reused across recompositions. Back press, an outside tap and the close
 * button all report through the single onDismiss callback, so the caller decides when the dialog
 * disappears.
 */
package ru.melnerio.agents.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.surfaceContainer
import ru.melnerio.agents.util.generateQrBitmap

/**
 * Диалог, который показывает QR-код с payload доступа (см.
 * `generateQrBitmap`).
 *
 * payloadJson формируется вызывающей стороной.
 */
@Composable
fun QrShareDialog(
    payloadJson: String,
    onDismiss: () -> Unit
) {
    // Keying remember on payloadJson re-encodes the QR only when the string changes; other
    // recompositions reuse the same Bitmap. Encoding runs synchronously during composition, so a
    // large payload delays the first frame.
    val bitmap: Bitmap = remember(payloadJson) { generateQrBitmap(payloadJson) }

    // Compose's Dialog never hides itself: onDismissRequest only notifies. The caller must stop
    // composing QrShareDialog for the dialog to go away.
    Dialog(onDismissRequest = onDismiss) {
        // Modifier order matters here. clip comes before background so the surface colour follows
        // the card's rounded shape. padding comes after background so the 24.dp gap stays inside
        // the coloured area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MelnerioShape.card)
                .background(surfaceContainer)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "Ваш QR-код доступа",
                style = MelnerioType.headlineSm,
                color = onSurface,
                textAlign = TextAlign.Center
            )
            Text(
                "Отсканируйте этот код на другом телефоне приложением MELNERIO " +
                    "Agents, чтобы подключить его к тем же агентам.",
                style = MelnerioType.bodyMd,
                color = onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            // The white background and inner padding give the code a light margin and contrast
            // whatever the theme colours are, which scanners rely on; aspectRatio(1f) keeps it
            // square, as wide as the dialog allows, and the weight shrinks it on short screens.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "QR-код доступа",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
                    .padding(16.dp)
            )
            // Предупреждаем пользователя: QR даёт полный доступ к агентам.
            Text(
                "Этот QR даёт полный доступ к вашим агентам. Показывайте " +
                    "только доверенным.",
                style = MelnerioType.bodyMd,
                color = outline,
                textAlign = TextAlign.Center
            )
            // This button calls the same onDismiss as a back press or an outside tap, so every way
            // of closing runs identical caller logic.
            MelnerioTextButton(
                text = "Закрыть",
                onClick = onDismiss
            )
        }
    }
}
