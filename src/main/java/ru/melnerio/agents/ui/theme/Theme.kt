/*
 * Builds the app's only theme, which is dark. It combines a Material 3 colour scheme built from
 * top-level colour values, a set of extra colours that ColorScheme has no fields for, and the
 * theme's typography and shapes, then wraps content in both providers. There is no light scheme or
 * dynamic-colour branch, so content is always rendered with these dark colours.
 */
package ru.melnerio.agents.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun MelnerioTheme(content: @Composable () -> Unit) {
    // darkColorScheme fills every slot not named here with its library default, so onSecondary,
    // onTertiary and inverseSurface, for example, keep Material's baseline dark values.
    val colors = darkColorScheme(
        primary = primary,
        onPrimary = onPrimary,
        primaryContainer = primaryContainer,
        onPrimaryContainer = onPrimaryContainer,
        inversePrimary = inversePrimary,
        secondary = secondary,
        secondaryContainer = secondaryContainer,
        onSecondaryContainer = onSecondaryContainer,
        tertiary = tertiary,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        onSurfaceVariant = onSurfaceVariant,
        surfaceTint = surfaceTint,
        error = errorC,
        onError = onError,
        errorContainer = errorContainer,
        onErrorContainer = onErrorContainer,
        outline = outline,
        outlineVariant = outlineVariant,
        surfaceBright = surfaceBright,
        surfaceContainer = surfaceContainer,
        surfaceContainerHigh = surfaceContainerHigh,
        surfaceContainerHighest = surfaceContainerHighest,
        surfaceContainerLow = surfaceContainerLow,
        surfaceContainerLowest = surfaceContainerLowest,
    )

    // Status indicators, glass strokes and the scrim are kept in this separate holder because the
    // Material scheme cannot carry them.
    val extra = MelnerioExtraColors(
        statusOnline = statusOnline,
        statusBusy = statusBusy,
        statusOffline = statusOffline,
        glassStroke = glassStroke,
        glassStrokeStrong = glassStrokeStrong,
        scrim = scrim,
    )

    // The extra colours are provided outside MaterialTheme so content and anything MaterialTheme
    // composes can read LocalMelnerioExtra.
    CompositionLocalProvider(LocalMelnerioExtra provides extra) {
        // small uses MelnerioRadius.default corners, while medium and large reuse the card and
        // hero shapes. extraSmall and extraLarge keep the Shapes defaults.
        MaterialTheme(
            colorScheme = colors,
            typography = MelnerioTypography,
            shapes = Shapes(
                small = RoundedCornerShape(MelnerioRadius.default),
                medium = MelnerioShape.card,
                large = MelnerioShape.hero,
            ),
            content = content,
        )
    }
}
