/*
 * Shared button building blocks drawn from the theme's colours, shapes and type. Each one clips
 * before its click or toggle modifier, so the ripple follows the shape, and each sets a semantics
 * Role for accessibility services. They hold no state of their own: callers pass the text, flags
 * and callbacks, and each component only renders them and reports taps.
 */
package ru.melnerio.agents.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.melnerio.agents.ui.theme.MelnerioGradients
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.glassStrokeStrong
import ru.melnerio.agents.ui.theme.onPrimaryContainer
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.outlineVariant
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.primaryContainer
import ru.melnerio.agents.ui.theme.surfaceContainerHigh
import ru.melnerio.agents.ui.theme.surfaceContainerLow

/** Кнопка-текст без фона. */
@Composable
fun MelnerioTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = primary
) {
    // padding comes after clickable, so the whole padded pill is the touch target, not just the
    // glyphs.
    Text(
        text, style = MelnerioType.bodyLgBold, color = color,
        modifier = modifier
            .clip(MelnerioShape.full)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
    )
}

/** Главная кнопка — градиентная «пилюля» во всю ширину. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // A disabled button stays visible at half opacity, and clickable(enabled = false) stops both
    // clicks and the ripple. alpha comes first in the chain, so the gradient and the text fade
    // together.
    Box(
        modifier
            .fillMaxWidth()
            .height(52.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(MelnerioShape.full)
            .background(MelnerioGradients.brand)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // onPrimaryContainer is the text colour on the brand gradient, the same one ToggleRow uses
        // for the checked thumb.
        Text(text, style = MelnerioType.bodyLgBold, color = onPrimaryContainer)
    }
}

/** Вторичная кнопка — стеклянная «пилюля» с обводкой. */
@Composable
fun SecondaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // This component has no enabled parameter, so it is always clickable.
    Box(
        modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(MelnerioShape.full)
            .background(surfaceContainerHigh)
            .border(1.dp, glassStrokeStrong, MelnerioShape.full)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The label uses primary on a surfaceContainerHigh pill, the reverse of PrimaryButton's
        // light text on the gradient.
        Text(text, style = MelnerioType.bodyLgBold, color = primary)
    }
}

/** Карточка-действие: иконка (или индикатор загрузки) и подпись. */
@Composable
fun ActionButton(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    onClick: () -> Unit
) {
    // While loading is true the card ignores taps, so repeated presses during work trigger
    // nothing.
    Column(
        modifier
            .clip(MelnerioShape.card)
            .background(surfaceContainerLow)
            .border(1.dp, glassStroke, MelnerioShape.card)
            .clickable(enabled = !loading, role = Role.Button, onClick = onClick)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The spinner and the icon are both 24 dp, so switching between them keeps the card's
        // height unchanged.
        if (loading) {
            CircularProgressIndicator(Modifier.size(24.dp), color = primary, strokeWidth = 2.dp)
        } else {
            // The icon has a null description because the label below carries the meaning.
            Icon(icon, null, modifier = Modifier.size(24.dp), tint = primaryContainer)
        }
        Text(label, style = MelnerioType.bodyMd, color = onSurface, textAlign = TextAlign.Center)
    }
}

/** Строка настройки с переключателем; нажатие на всю строку переключает его. */
@Composable
fun ToggleRow(
    icon: ImageVector,
    label: String,
    sub: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // toggleable makes the whole row one target; a tap calls onCheckedChange with the opposite of
    // checked, e.g. true → false.
    Row(
        modifier
            .fillMaxWidth()
            .clip(MelnerioShape.default)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A 40 dp circle behind the 20 dp icon gives every row the same icon footprint.
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(surfaceContainerHigh),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, modifier = Modifier.size(20.dp), tint = primary)
        }
        Column(Modifier.weight(1f)) {
            Text(label, style = MelnerioType.bodyLgBold, color = onSurface)
            Text(sub, style = MelnerioType.bodyMd, color = onSurfaceVariant)
        }
        // onCheckedChange = null makes the Switch display-only. The row owns the toggle, which
        // avoids two click targets that could flip the value twice.
        Switch(
            checked = checked, onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = onPrimaryContainer,
                checkedTrackColor = primaryContainer,
                uncheckedThumbColor = outline,
                uncheckedTrackColor = surfaceContainerHigh,
                uncheckedBorderColor = outlineVariant
            )
        )
    }
}
