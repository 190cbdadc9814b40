package ru.melnerio.agents.ui.theme

import androidx.compose.ui.unit.dp

/** 4-pt сетка. margin — поля экрана, gutter — зазор между элементами грида. */
object MelnerioSpacing {
    val s4 = 4.dp
    val s8 = 8.dp
    val s12 = 12.dp
    val s16 = 16.dp
    val s20 = 20.dp
    val s24 = 24.dp
    val s32 = 32.dp
    /**
     * Aliases, not separate values: changing s16 or s12 also moves screen margins or grid gaps.
     */
    val margin = s16
    val gutter = s12
}
