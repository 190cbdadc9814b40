/*
 * Defines the app's fixed palette as top-level Color constants. It also adds a composition local
 * that gives composables the six colors outside that palette (statuses, glass strokes, scrim) as
 * one MelnerioExtraColors value. The local's default is built from these same constants, so a
 * composable that reads it with no provider still gets them.
 */
package ru.melnerio.agents.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val Primary: Color = Color(0xFFC5C0FF)
val OnPrimary: Color = Color(0xFF2600A1)
val PrimaryContainer: Color = Color(0xFF6D5EF8)
val OnPrimaryContainer: Color = Color(0xFFFFFFFF)
val InversePrimary: Color = Color(0xFF5543DF)
val Secondary: Color = Color(0xFFD2BCFF)
val SecondaryContainer: Color = Color(0xFF591EBB)
val OnSecondaryContainer: Color = Color(0xFFC5AAFF)
val Tertiary: Color = Color(0xFFC7C6CB)
val TertiaryFixed: Color = Color(0xFFE3E2E7)
val ErrorC: Color = Color(0xFFFFB4AB)
val OnError: Color = Color(0xFF690005)
val ErrorContainer: Color = Color(0xFF93000A)
val OnErrorContainer: Color = Color(0xFFFFDAD6)
val Background: Color = Color(0xFF10131C)
val OnBackground: Color = Color(0xFFE0E2EE)
/**
 * This has the same value as Background, and OnSurface matches OnBackground, so both pairs look
 * identical unless one of them is edited.
 */
val Surface: Color = Color(0xFF10131C)
val SurfaceBright: Color = Color(0xFF363942)
val SurfaceContainerLowest: Color = Color(0xFF0A0E16)
val SurfaceContainerLow: Color = Color(0xFF181C24)
val SurfaceContainer: Color = Color(0xFF1C2028)
val SurfaceContainerHigh: Color = Color(0xFF262A33)
val SurfaceContainerHighest: Color = Color(0xFF31353E)
val OnSurface: Color = Color(0xFFE0E2EE)
val OnSurfaceVariant: Color = Color(0xFFC8C4D8)
val Outline: Color = Color(0xFF928EA1)
val OutlineVariant: Color = Color(0xFF474555)
val SurfaceTint: Color = Color(0xFFC5C0FF)

val StatusOnline: Color = Color(0xFF4ADE80)
val StatusBusy: Color = Color(0xFFF87171)
val StatusOffline: Color = Color(0xFF9CA3AF)

/**
 * The top byte is alpha. The two glass strokes are both white and differ only in opacity.
 */
val GlassStroke: Color = Color(0x0DFFFFFF)
val GlassStrokeStrong: Color = Color(0x1AFFFFFF)
val Scrim: Color = Color(0x99000000)

/**
 * A static local does not track its reads. Providing a different value therefore recomposes the
 * whole subtree under the provider, so it suits values that rarely change.
 */
val LocalMelnerioExtra: ProvidableCompositionLocal<MelnerioExtraColors> =
    staticCompositionLocalOf {
        MelnerioExtraColors(
            statusOnline = StatusOnline,
            statusBusy = StatusBusy,
            statusOffline = StatusOffline,
            glassStroke = GlassStroke,
            glassStrokeStrong = GlassStrokeStrong,
            scrim = Scrim,
        )
    }
