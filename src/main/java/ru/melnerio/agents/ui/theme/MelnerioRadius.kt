/*
 * Corner radius steps that MelnerioShape builds its shapes from.
 */
package ru.melnerio.agents.ui.theme

import androidx.compose.ui.unit.dp

object MelnerioRadius {
    val sm = 4.dp
    val default = 8.dp
    val lg = 12.dp
    val xl = 16.dp
    val full = 9999.dp
}
