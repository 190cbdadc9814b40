package ru.melnerio.agents.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.errorC
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.surfaceContainer

/** Диалог подтверждения; [destructive] красит кнопку подтверждения цветом ошибки. */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    destructive: Boolean = false,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            MelnerioTextButton(confirmLabel, onClick = onConfirm, color = if (destructive) errorC else primary)
        },
        dismissButton = { MelnerioTextButton("Отмена", onClick = onDismiss, color = onSurfaceVariant) },
        title = { Text(title, style = MelnerioType.headlineSm, color = onSurface) },
        text = { Text(message, style = MelnerioType.bodyMd, color = onSurfaceVariant) },
        shape = MelnerioShape.hero,
        containerColor = surfaceContainer
    )
}
