package ru.melnerio.agents.ui.theme

import androidx.compose.ui.graphics.Color

/** Цвета, которых нет в M3-палитре: статусы, стекло, обводки. */
data class MelnerioExtraColors(
    val statusOnline: Color,
    val statusBusy: Color,
    val statusOffline: Color,
    val glassStroke: Color,
    val glassStrokeStrong: Color,
    val scrim: Color,
)
