/*
 * Provides small design-system building blocks: a mapping from agent status to a theme color, a
 * status dot, model and unread badges, an initials helper and an agent avatar. Colors, shapes,
 * gradients and text styles all come from the theme tokens, so these composables add only layout
 * and choice logic. AgentAvatar composes the others: it draws a circular avatar with an image,
 * initials or an icon, then overlays a StatusDot whose color comes from statusColor.
 */
package ru.melnerio.agents.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.melnerio.agents.domain.model.AgentModel
import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.ui.theme.MelnerioGradients
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.onPrimaryContainer
import ru.melnerio.agents.ui.theme.outlineVariant
import ru.melnerio.agents.ui.theme.primaryContainer
import ru.melnerio.agents.ui.theme.statusBusy
import ru.melnerio.agents.ui.theme.statusOffline
import ru.melnerio.agents.ui.theme.statusOnline
import ru.melnerio.agents.ui.theme.surface
import ru.melnerio.agents.ui.theme.surfaceContainerHigh

/**
 * Базовые атомы дизайн-системы.
 *
 * Здесь только тонкие обёртки над токенами из [MelnerioType]/[MelnerioShape]/[MelnerioGradients].
 */

fun statusColor(status: AgentStatus): Color = when (status) {
    // The when is used as an expression, so it must cover every status, and a new status cannot
    // compile until it gets a color here.
    AgentStatus.ONLINE -> statusOnline
    AgentStatus.BUSY -> statusBusy
    AgentStatus.OFFLINE -> statusOffline
}

/**
 * Индикатор статуса — точка с двойной обводкой.
 * [ringColor] должен совпадать с цветом фона контейнера, используемого вместе с точкой,
 * чтобы получить двойное кольцо (внешнее — фон родителя). По умолчанию [surface].
 */
@Composable
fun StatusDot(
    status: AgentStatus,
    modifier: Modifier = Modifier,
    size: Dp = 8.dp,
    ringColor: Color = surface,
    pulse: Boolean = false
) {
    val color = statusColor(status)
    // The glow animates only when pulsing is requested and the agent is not offline; otherwise
    // alpha stays 0 and drawBehind paints nothing. The alpha swings from 0.25 to 0.7 over 1100 ms
    // and then back, because RepeatMode.Reverse replays the tween backwards.
    val glowAlpha = if (pulse && status != AgentStatus.OFFLINE) {
        val transition = rememberInfiniteTransition(label = "dotPulse")
        transition.animateFloat(
            initialValue = 0.25f,
            targetValue = 0.7f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1100),
                repeatMode = RepeatMode.Reverse
            ),
            label = "glow"
        ).value
    } else 0f
    // Three nested boxes give the glow, the ring and the dot. For size 8dp the outer box is 12dp,
    // the ring is 10dp, leaving a 1dp ring on each side, and the dot is 8dp.
    Box(
        modifier = modifier
            .size(size + 4.dp)
            .drawBehind {
                // «Мягкое сияние» (glow) вокруг точки.
                if (glowAlpha > 0f) {
                    // With no radius or center given, the circle fills the whole 12dp outer box,
                    // so the glow shows only in the 1dp margin around the ring.
                    drawCircle(color.copy(alpha = glowAlpha))
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(size + 2.dp)
                .clip(CircleShape)
                .background(ringColor),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(color)
            )
        }
    }
}

/** Бейдж модели: pro (градиентная заливка) / обычный (моно-текст outlineVariant). */
@Composable
fun ModelBadge(model: AgentModel, pro: Boolean = false, modifier: Modifier = Modifier) {
    val label = when (model) {
        AgentModel.SONNET -> "Sonnet"
        AgentModel.OPUS -> "Opus"
        AgentModel.OFFLINE -> "Офлайн"
    }
    // Pro models get a gradient pill with bold text, while others render as bare text with the
    // caller's modifier applied directly to it.
    if (pro) {
        Box(
            modifier = modifier
                .clip(MelnerioShape.full)
                .background(MelnerioGradients.badge)
                .padding(horizontal = 10.dp, vertical = 4.dp)
        ) {
            Text(label, color = onPrimaryContainer, style = MelnerioType.codeSmBold)
        }
    } else {
        Text(label, color = outlineVariant, style = MelnerioType.codeSm, modifier = modifier)
    }
}

/** Бейдж непрочитанных — круглый градиентный кружок с числом (больше 99 — «99+»). */
@Composable
fun UnreadBadge(count: Int, modifier: Modifier = Modifier) {
    // Zero or negative counts render nothing at all, so callers can pass any count without
    // checking it.
    if (count <= 0) return
    // A count of 150 shows "99+" and a count of 7 shows "7", which keeps the label short enough
    // for the fixed 24dp circle.
    val label = if (count > 99) "99+" else count.toString()
    Box(
        modifier = modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(MelnerioGradients.badge),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = onPrimaryContainer, style = MelnerioType.labelCaps)
    }
}

/**
 * Инициалы из имени агента — берём первые буквы двух первых слов.
 */
fun agentInitials(name: String): String {
    // Anything from the first '(' onward is dropped, and the rest is split on runs of characters
    // that are neither letters nor digits. For example, "code-review bot (beta)" becomes "code",
    // "review" and "bot", keeping the first two words and giving "CR". A name with no letters or
    // digits yields "•".
    val words = name.substringBefore('(').split(Regex("[^\\p{L}\\p{N}]+"))
        .filter { it.isNotBlank() }
        .take(2)
    return words.mapNotNull { it.firstOrNull()?.toString() }.joinToString("").uppercase()
        .ifEmpty { "•" }
}

/**
 * Аватар агента с индикатором онлайн/занят/офлайн — круглый контейнер `surfaceContainerHigh`
 * + инициальный плейсхолдер (или Coil для реального [avatarUrl]) + точка статуса справа снизу.
 * [offline] — приглушает аватар (opacity 70%).
 */
@Composable
fun AgentAvatar(
    avatarUrl: String?,
    status: AgentStatus,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    name: String = "",
    placeholderIcon: ImageVector = Icons.Filled.SmartToy,
    offline: Boolean = false,
    showStatus: Boolean = true,
    ringColor: Color = surface
) {
    // The outer box is exactly the avatar size, so the status dot aligned to BottomEnd overlaps
    // the edge of the circle instead of sitting outside it.
    Box(modifier = modifier.size(size), contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(surfaceContainerHigh)
                .alpha(if (offline) 0.7f else 1f),
            contentAlignment = Alignment.Center
        ) {
            // A non-null URL takes precedence, then initials from a non-blank name, and the
            // placeholder icon is used only when both are absent.
            when {
                avatarUrl != null -> AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.size(size).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                name.isNotBlank() -> Text(
                    text = agentInitials(name),
                    color = if (offline) statusOffline else primaryContainer,
                    style = if (size >= 44.dp) MelnerioType.bodyLgBold else MelnerioType.codeSmBold
                )
                else -> Icon(
                    imageVector = placeholderIcon,
                    contentDescription = null,
                    modifier = Modifier.size(size * 0.5f),
                    tint = if (offline) statusOffline else primaryContainer
                )
            }
        }
        if (showStatus) {
            StatusDot(
                status = status,
                modifier = Modifier.align(Alignment.BottomEnd),
                size = (size.value * 0.18f).coerceAtLeast(8f).dp,
                ringColor = ringColor,
                pulse = status == AgentStatus.ONLINE
            )
        }
    }
}
