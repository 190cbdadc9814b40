package ru.melnerio.agents.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import ru.melnerio.agents.R
import ru.melnerio.agents.ui.theme.MelnerioGradients
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.onPrimaryContainer
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.surface
import ru.melnerio.agents.ui.theme.surfaceContainer
import ru.melnerio.agents.ui.theme.surfaceContainerHigh

/** Нижняя панель чата: вложение, поле ввода, микрофон, отправка. [disabled] блокирует всё. */
@Composable
fun ChatInputBar(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    onAttach: () -> Unit,
    onVoice: () -> Unit,
    sendEnabled: Boolean,
    disabled: Boolean,
    modifier: Modifier = Modifier
) {
    val canSend = sendEnabled && !disabled
    Row(
        modifier
            .fillMaxWidth()
            .background(surface.copy(alpha = 0.96f))
            .border(1.dp, glassStroke, RoundedCornerShape(0.dp))
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        InputIcon(Icons.Filled.AttachFile, stringResource(R.string.chat_attach_file), !disabled, onAttach)
        Box(
            Modifier
                .weight(1f)
                .heightIn(min = 44.dp)
                .clip(MelnerioShape.hero)
                .background(surfaceContainer)
                .border(1.dp, glassStroke, MelnerioShape.hero)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            if (value.isEmpty()) {
                Text(
                    stringResource(if (disabled) R.string.chat_input_locked else R.string.chat_input_placeholder),
                    style = MelnerioType.bodyMd, color = outline, maxLines = 1
                )
            }
            BasicTextField(
                value = value, onValueChange = onValueChange,
                enabled = !disabled,
                textStyle = MelnerioType.bodyLg.merge(TextStyle(color = onSurface)),
                cursorBrush = SolidColor(primary),
                maxLines = 5,
                modifier = Modifier.fillMaxWidth()
            )
        }
        InputIcon(Icons.Filled.Mic, "Голосовой ввод", !disabled, onVoice)
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(if (canSend) MelnerioGradients.brand else SolidColor(surfaceContainerHigh))
                .clickable(enabled = canSend, role = Role.Button, onClick = onSend),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, "Отправить", Modifier.size(20.dp),
                tint = if (canSend) onPrimaryContainer else onSurfaceVariant)
        }
    }
}

@Composable
private fun InputIcon(icon: ImageVector, contentDescription: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .size(40.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription, Modifier.size(22.dp),
            tint = if (enabled) onSurfaceVariant else onSurfaceVariant.copy(alpha = 0.4f))
    }
}

/** Разделитель дат в ленте чата: подпись-«пилюля» между тонкими линиями. */
@Composable
fun DateSeparator(label: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(Modifier.weight(1f).height(1.dp).background(glassStroke))
        Text(
            label, style = MelnerioType.labelCaps, color = onSurfaceVariant,
            modifier = Modifier
                .clip(MelnerioShape.full)
                .background(surfaceContainerHigh)
                .padding(horizontal = 12.dp, vertical = 4.dp)
        )
        Box(Modifier.weight(1f).height(1.dp).background(glassStroke))
    }
}
