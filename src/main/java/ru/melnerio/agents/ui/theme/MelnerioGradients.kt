/*
 * Collects the brushes built from the ColorTokens.kt palette. Each val is created once, when the
 * object is first used, while cardSheen builds a new brush on every call.
 */
package ru.melnerio.agents.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object MelnerioGradients {
    val brand: Brush =
        Brush.linearGradient(
            colors = listOf(PrimaryContainer, InversePrimary),
        )

    val badge: Brush =
        Brush.linearGradient(
            colors = listOf(PrimaryContainer, SecondaryContainer),
        )

    /** Лёгкая подсветка поверхности карточки. */
    fun cardSheen(): Brush =
        Brush.horizontalGradient(
            colors = listOf(PrimaryContainer.copy(alpha = 0.10f), Color.Transparent),
        )

    /**
     * With no start or end given, linearGradient runs diagonally across the drawn area from its
     * top-left to its bottom-right.
     */
    val heroText: Brush =
        Brush.linearGradient(
            colors = listOf(Primary, PrimaryContainer),
        )

    val titleText: Brush =
        Brush.linearGradient(
            colors = listOf(Primary, Color.White),
        )
}
