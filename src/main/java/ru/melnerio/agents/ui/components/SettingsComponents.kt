/*
 * Stateless Compose pieces for an agent profile or settings screen: a hero header, a stat card for
 * a grid, a context chip with an optional remove action, and a dashed add chip. Each takes plain
 * values and callbacks from its caller and holds no state of its own. All of them take their
 * colours, shapes and text styles from the app theme. The hero, card and context chip clip before
 * filling and outlining, so the background and border follow the same shape and the padding keeps
 * content inside it.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import java.util.Locale

import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.ui.theme.GlassStroke
import ru.melnerio.agents.ui.theme.MelnerioGradients
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.OnSurface
import ru.melnerio.agents.ui.theme.OnSurfaceVariant
import ru.melnerio.agents.ui.theme.Outline
import ru.melnerio.agents.ui.theme.PrimaryContainer
import ru.melnerio.agents.ui.theme.SurfaceBright
import ru.melnerio.agents.ui.theme.SurfaceContainerHigh
import ru.melnerio.agents.ui.theme.SurfaceContainerLow

/** Hero header: avatar with status dot, name and status label. */
@Composable
fun AgentHero(
    name: String,
    avatarUrl: String?,
    status: AgentStatus,
    statusLabel: String,
    modifier: Modifier = Modifier,
) = Column(
    modifier = modifier
        .fillMaxWidth()
        .clip(MelnerioShape.hero)
        .background(SurfaceContainerLow)
        .border(1.dp, GlassStroke, MelnerioShape.hero)
        .padding(24.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    // The outer Box sizes itself to the 96dp plate and stacks the dot over it. The dot is emitted
    // second, so it draws on top at the plate's lower-right corner.
    Box {
        // 96dp ringed plate behind the 92dp avatar.
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .border(2.dp, SurfaceBright, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The 92dp avatar inside the 96dp plate leaves 2dp on each side, matching the 2dp ring
            // border. showStatus is false because the hero draws its own larger dot outside the
            // clipped circle.
            AgentAvatar(
                avatarUrl = avatarUrl,
                status = status,
                size = 92.dp,
                name = name,
                showStatus = false,
            )
        }
        // The ring uses the card background colour, so the dot appears cut out of the avatar's
        // edge. Only ONLINE makes it pulse.
        StatusDot(
            status = status,
            modifier = Modifier.align(Alignment.BottomEnd),
            size = 16.dp,
            ringColor = SurfaceContainerLow,
            pulse = status == AgentStatus.ONLINE,
        )
    }
    // copy keeps the display style's size and weight and only adds the gradient brush to the
    // glyphs.
    Text(
        text = name,
        style = MelnerioType.displayLg.copy(brush = MelnerioGradients.heroText),
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(top = 16.dp),
    )
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.padding(top = 6.dp),
    ) {
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = OnSurfaceVariant,
            modifier = Modifier.size(16.dp),
        )
        // The label is shown as passed, separate from status. Status only drives the dot, and the
        // icon is always CheckCircle.
        Text(statusLabel, style = MelnerioType.bodyMd, color = OnSurfaceVariant)
    }
}

/** Stat card for the bento grid. */
@Composable
fun BentoCard(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) = Column(
    modifier = modifier
        .clip(MelnerioShape.card)
        .background(SurfaceContainerLow)
        .border(1.dp, GlassStroke, MelnerioShape.card)
        .padding(16.dp),
) {
    Icon(icon, contentDescription = null, tint = PrimaryContainer, modifier = Modifier.size(22.dp))
    // Locale.ROOT makes the uppercasing the same on every device. With the default locale, a
    // Turkish device would uppercase "i" to a dotted capital.
    Text(
        text = label.uppercase(Locale.ROOT),
        style = MelnerioType.labelCaps,
        color = OnSurfaceVariant,
        modifier = Modifier.padding(top = 12.dp),
    )
    // value is shown verbatim, so any formatting or units come from the caller.
    Text(
        text = value,
        style = MelnerioType.codeSm,
        color = OnSurface,
        modifier = Modifier.padding(top = 4.dp),
    )
}

/** A context chip with an optional remove button. */
@Composable
fun ContextChip(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    onRemove: (() -> Unit)? = null,
) = Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    modifier = modifier
        .clip(MelnerioShape.full)
        .background(SurfaceContainerHigh)
        .border(1.dp, GlassStroke, MelnerioShape.full)
        .padding(horizontal = 14.dp, vertical = 8.dp),
) {
    Icon(icon, contentDescription = null, tint = OnSurfaceVariant, modifier = Modifier.size(16.dp))
    Text(label, style = MelnerioType.bodyMd, color = OnSurface)
    // A null onRemove gives a read-only chip. No icon is emitted, so spacedBy adds no trailing
    // gap.
    if (onRemove != null) {
        // Clipping before clickable keeps the touch indication circular around the 16dp icon. The
        // content description is the only accessibility label for the action.
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Удалить",
            tint = Outline,
            modifier = Modifier
                .size(16.dp)
                .clip(CircleShape)
                .clickable(onClick = onRemove),
        )
    }
}

/** Dashed-outline "add" chip. */
@Composable
fun AddChip(onClick: () -> Unit, modifier: Modifier = Modifier) = Box(
    contentAlignment = Alignment.Center,
    modifier = modifier
        .clip(MelnerioShape.full)
        .drawBehind {
            // The dashed outline is drawn by hand, with 8px dashes and 6px gaps in pixels rather
            // than dp. The stroke is centred on the bounds, so the earlier clip hides its outer
            // half.
            drawRoundRect(
                color = Outline,
                cornerRadius = CornerRadius(50f, 50f),
                style = Stroke(
                    width = 1.5.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f)),
                ),
            )
        }
        .clickable(onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 8.dp),
) {
    // The icon only carries the label and visuals. Taps are handled by the Box's clickable.
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "Добавить",
        tint = OnSurfaceVariant,
        modifier = Modifier.size(18.dp),
    )
}
