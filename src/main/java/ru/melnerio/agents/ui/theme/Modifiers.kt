/*
 * Reusable Modifier extensions for the theme's panels, glows and press feedback. glassPanel stacks
 * a shadow, a filled background and a 1dp stroke on one shape. indigoGlow casts a shadow tinted
 * with primaryContainer. pressScale reads press state from an interaction source that
 * rememberInteractionSource keeps across recompositions, so the same source can drive both a
 * clickable and the scale effect.
 */
package ru.melnerio.agents.ui.theme

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Order matters here: the shadow comes first so it draws behind the fill, and the border comes
 * after the background so the stroke sits on top. One shape is used throughout so their edges line
 * up.
 */
fun Modifier.glassPanel(shape: Shape = MelnerioShape.card): Modifier =
    this
        .shadow(
            elevation = 8.dp,
            shape = shape,
            ambientColor = Color.Black.copy(alpha = 0.2f),
            spotColor = Color.Black.copy(alpha = 0.2f),
        )
        .background(color = surfaceContainerLow, shape = shape)
        .border(width = 1.dp, color = glassStroke, shape = shape)

/**
 * Both elevation and the default corner radius reuse radius, so the defaults give 12dp corners,
 * 12dp elevation and a 30%-alpha tint.
 */
fun Modifier.indigoGlow(
    radius: Dp = 12.dp,
    alpha: Float = 0.30f,
    shape: Shape = RoundedCornerShape(radius),
): Modifier = this.shadow(
    elevation = radius,
    shape = shape,
    ambientColor = primaryContainer.copy(alpha = alpha),
    spotColor = primaryContainer.copy(alpha = alpha),
)

/**
 * composed is needed because this modifier collects state and runs an animation, and both need
 * their own composition per element.
 */
fun Modifier.pressScale(
    interactionSource: MutableInteractionSource,
    scale: Float = 0.98f,
): Modifier = composed {
    val pressed by interactionSource.collectIsPressedAsState()
    // With the default 0.98, a pressed element shrinks to 98% and animates back to 1 when it is
    // released.
    val target = if (pressed) scale else 1f
    val animated by animateFloatAsState(targetValue = target, label = "pressScale")
    // graphicsLayer scales at draw time around the centre, so layout size and neighbouring
    // elements do not move.
    this.graphicsLayer {
        scaleX = animated
        scaleY = animated
    }
}

@Composable
fun rememberInteractionSource(): MutableInteractionSource =
    remember { MutableInteractionSource() }
