package ru.melnerio.agents.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Lowercase names of the ColorTokens.kt tokens, as the screens and the theme use them. */
val primary: Color = Primary
val onPrimary: Color = OnPrimary
val primaryContainer: Color = PrimaryContainer
val onPrimaryContainer: Color = OnPrimaryContainer
val inversePrimary: Color = InversePrimary
val secondary: Color = Secondary
val secondaryContainer: Color = SecondaryContainer
val onSecondaryContainer: Color = OnSecondaryContainer
val tertiary: Color = Tertiary
val background: Color = Background
val onBackground: Color = OnBackground
val surface: Color = Surface
val onSurface: Color = OnSurface
val onSurfaceVariant: Color = OnSurfaceVariant
val surfaceTint: Color = SurfaceTint
val errorC: Color = ErrorC
val onError: Color = OnError
val errorContainer: Color = ErrorContainer
val onErrorContainer: Color = OnErrorContainer
val outline: Color = Outline
val outlineVariant: Color = OutlineVariant
val surfaceBright: Color = SurfaceBright
val surfaceContainer: Color = SurfaceContainer
val surfaceContainerHigh: Color = SurfaceContainerHigh
val surfaceContainerHighest: Color = SurfaceContainerHighest
val surfaceContainerLow: Color = SurfaceContainerLow
val surfaceContainerLowest: Color = SurfaceContainerLowest
val statusOnline: Color = StatusOnline
val statusBusy: Color = StatusBusy
val statusOffline: Color = StatusOffline
val glassStroke: Color = GlassStroke
val glassStrokeStrong: Color = GlassStrokeStrong
val scrim: Color = Scrim

/** Secondary text. */
val muted: Color = OnSurfaceVariant
val brandGradient: Brush = MelnerioGradients.brand
