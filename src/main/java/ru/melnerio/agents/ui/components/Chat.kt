/*
 * Builds the chat screen's visual pieces in Compose: agent and user message bubbles, a code card
 * with a copy action, and an animated typing indicator. AgentChip is shared by the agent bubble
 * and the typing indicator. Agent bubbles send their text through MarkdownText, while user bubbles
 * show plain text with a delivery-status row and an optional retry link. Code cards pass their
 * text through highlightCode. Copy and retry actions are callbacks from the caller; the only state
 * kept here is Compose's remembered scroll and animation state.
 */
package ru.melnerio.agents.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.melnerio.agents.domain.model.Delivery
import ru.melnerio.agents.ui.theme.MelnerioGradients
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.errorC
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.indigoGlow
import ru.melnerio.agents.ui.theme.onPrimaryContainer
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.primaryContainer
import ru.melnerio.agents.ui.theme.surfaceContainer
import ru.melnerio.agents.ui.theme.surfaceContainerHigh
import ru.melnerio.agents.ui.theme.surfaceContainerLowest

/**
 * Fixed 32dp circular avatar. The when branches are checked in order, so a non-null avatarUrl wins
 * even when a name is given. A blank name with no URL falls through to the robot icon. For
 * example, a null URL and the name "Nova" show agentInitials("Nova") as text.
 */
@Composable
private fun AgentChip(avatarUrl: String? = null, agentName: String = "") {
    Box(
        modifier = Modifier.size(32.dp)
            .clip(CircleShape)
            .background(surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        when {
            avatarUrl != null -> AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                modifier = Modifier.size(32.dp).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            agentName.isNotBlank() -> Text(
                text = agentInitials(agentName),
                color = primaryContainer,
                style = MelnerioType.codeSmBold,
            )
            else -> Icon(
                imageVector = Icons.Filled.SmartToy,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = primaryContainer,
            )
        }
    }
}

/**
 * Left-aligned agent message. The 48dp end padding keeps the bubble off the right edge, mirroring
 * the 48dp start padding of ChatBubbleUser. Callers pass showAvatar = false for follow-up messages
 * in a run.
 */
@Composable
fun ChatBubbleAgent(text: String, name: String?, showAvatar: Boolean, modifier: Modifier = Modifier, avatarUrl: String? = null, agentName: String = "") {
    Row(modifier = modifier.fillMaxWidth().padding(end = 48.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        // When the avatar is hidden, an empty box of the same 32dp size keeps the bubble column
        // aligned with bubbles that do show the chip.
        if (showAvatar) AgentChip(avatarUrl, agentName) else Box(modifier = Modifier.size(32.dp))
        Column(
            modifier = Modifier.padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The sender name is drawn only together with the avatar, so a run of messages is
            // labelled once. A name passed with showAvatar = false is ignored.
            if (name != null && showAvatar) {
                Text(
                    text = name,
                    modifier = Modifier.padding(start = 2.dp, bottom = 4.dp),
                    color = onSurfaceVariant,
                    style = MelnerioType.labelCaps,
                )
            }
            Box(
                modifier = Modifier
                    .clip(MelnerioShape.bubbleAgent)
                    .background(surfaceContainer)
                    .border(1.dp, glassStroke, MelnerioShape.bubbleAgent)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Agent text is rendered as markdown, unlike user text, which is shown verbatim.
                MarkdownText(text = text, style = MelnerioType.bodyLg, color = onSurface)
            }
        }
    }
}

/**
 * Right-aligned user message. Below the bubble it shows a status row and, for failed sends, an
 * error note with an optional retry action.
 */
@Composable
fun ChatBubbleUser(
    text: String,
    ts: String,
    delivery: Delivery,
    modifier: Modifier = Modifier,
    errorText: String? = null,
    onRetry: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(start = 48.dp),
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier
                .indigoGlow(shape = MelnerioShape.bubbleUser)
                .clip(MelnerioShape.bubbleUser)
                .background(MelnerioGradients.brand)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) { Text(text = text, color = onPrimaryContainer, style = MelnerioType.bodyLg) }
        Row(
            modifier = Modifier.padding(end = 2.dp, top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The when is used as an expression with no else branch, so it must cover every
            // Delivery value. Adding a new enum constant will not compile until a label and colour
            // are added here. READ uses a stronger colour than SENT and DELIVERED.
            val (label, color) = when (delivery) {
                Delivery.SENT -> "ОТПРАВЛЕНО" to outline
                Delivery.DELIVERED -> "ДОСТАВЛЕНО" to outline
                Delivery.READ -> "ПРОЧИТАНО" to onSurfaceVariant
                Delivery.ERROR -> "ОШИБКА" to errorC
            }
            // Both the timestamp and its bullet separator depend on the same check. With a blank
            // ts, the row shows only the status label, with no stray bullet.
            if (ts.isNotBlank()) Text(text = ts, color = outline, style = MelnerioType.labelCaps)
            if (ts.isNotBlank()) Text(text = "•", color = outline, style = MelnerioType.labelCaps)
            Text(text = label, color = color, style = MelnerioType.labelCaps)
        }
        // When errorText is null, a fixed fallback message is shown instead.
        if (delivery == Delivery.ERROR) {
            Text(
                text = errorText ?: "Агент сейчас недоступен, попробуйте ещё раз",
                modifier = Modifier.padding(top = 2.dp),
                color = errorC,
                style = MelnerioType.bodyMd,
            )
            // The retry link appears only when the caller supplies onRetry, so an ERROR bubble
            // without a callback shows just the message.
            if (onRetry != null) {
                // Clip comes before clickable so the ripple follows the pill shape. The inner 4dp
                // padding comes after clickable, so it enlarges the touch target around the label.
                Text(
                    text = "Повторить",
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .clip(MelnerioShape.full)
                        .clickable(onClick = onRetry)
                        .padding(4.dp),
                    color = errorC,
                    style = MelnerioType.bodyLgBold,
                )
            }
        }
    }
}

/**
 * Code card that takes 92% of the available width. It has a header with a label and a copy icon,
 * and a horizontally scrollable body.
 */
@Composable
fun CodeBlock(code: String, fileName: String?, lang: String?, onCopy: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth(0.92f)
            .clip(MelnerioShape.card)
            .background(surfaceContainerLowest)
            .border(1.dp, glassStroke, MelnerioShape.card),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(surfaceContainerHigh)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The label falls back from fileName to lang to the literal "code". For example,
            // fileName = null and lang = "kotlin" shows "kotlin". Weight 1f plus single-line
            // ellipsis lets a long name shrink without pushing the copy icon out of the row.
            Text(
                text = fileName ?: lang ?: "code",
                modifier = Modifier.weight(1f),
                color = onSurfaceVariant,
                style = MelnerioType.codeSm,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Icon(
                imageVector = Icons.Filled.ContentCopy,
                contentDescription = "Копировать",
                modifier = Modifier.size(18.dp).clip(CircleShape).clickable(onClick = onCopy),
                tint = onSurfaceVariant,
            )
        }
        // The horizontal scroll gives the text unbounded width, so long code lines scroll sideways
        // instead of wrapping. The scroll position is remembered across recompositions of this
        // block.
        Box(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(14.dp),
            contentAlignment = Alignment.TopStart,
        ) { Text(text = highlightCode(code), style = MelnerioType.codeSm) }
    }
}

/**
 * Shows the agent avatar next to a bubble with three bouncing dots. Unlike ChatBubbleAgent, the
 * chip is always shown.
 */
@Composable
fun TypingIndicator(modifier: Modifier = Modifier, avatarUrl: String? = null, agentName: String = "") {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        AgentChip(avatarUrl, agentName)
        Box(
            modifier = Modifier
                .padding(start = 10.dp)
                .clip(MelnerioShape.bubbleAgent)
                .background(surfaceContainer)
                .border(1.dp, glassStroke, MelnerioShape.bubbleAgent)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Start offsets of 0, 150 and 300 ms stagger the dots so the hop appears to travel
                // left to right.
                Dot(0); Dot(150); Dot(300)
            }
        }
    }
}

/**
 * Each dot owns its own infinite transition. Initial and target values are both 0 because the
 * keyframes alone define the motion. StartOffset delays only the first cycle, and every cycle
 * lasts 900 ms, so the stagger is kept on every repeat.
 */
@Composable
private fun Dot(delayMs: Int) {
    val transition = rememberInfiniteTransition(label = "typing")
    // Short upward hop within each cycle, staggered per dot by delayMs.
    val offsetY by transition.animateFloat(
        initialValue = 0f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 900
                // Within each 900 ms cycle, the value falls to -5 by 200 ms, which moves the dot
                // up, then returns to 0 by 400 ms. For example, the 150 ms dot peaks at 350 ms
                // after it first appears.
                0f at 0
                -5f at 200
                0f at 400
                // Holding at 0 from 400 to 900 ms gives a rest between hops. Without this
                // keyframe, the 400 ms return would stretch to the end of the cycle.
                0f at 900
            },
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(delayMs),
        ),
        label = "dotY",
    )
    // The offset value is wrapped directly as Dp, so the -5 peak moves the 7dp dot up by 5dp.
    Box(
        modifier = Modifier
            .offset(y = Dp(offsetY))
            .size(7.dp)
            .clip(CircleShape)
            .background(onSurfaceVariant),
    )
}
