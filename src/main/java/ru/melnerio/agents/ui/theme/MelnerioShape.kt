package ru.melnerio.agents.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape

object MelnerioShape {
    /**
     * Each shape reuses a MelnerioRadius step; change the radius there to keep them in sync.
     */
    val default = RoundedCornerShape(MelnerioRadius.default)
    val card = RoundedCornerShape(MelnerioRadius.lg)
    val hero = RoundedCornerShape(MelnerioRadius.xl)
    /**
     * Relies on the oversized radius clamping, giving a capsule or circle.
     */
    val full = RoundedCornerShape(MelnerioRadius.full)

    /** Пузырь агента: верхний-левый угол «куцый» (хвостик). */
    val bubbleAgent =
        RoundedCornerShape(
            topStart = MelnerioRadius.sm,
            topEnd = MelnerioRadius.lg,
            bottomEnd = MelnerioRadius.lg,
            bottomStart = MelnerioRadius.lg,
        )

    /** Пузырь пользователя: верхний-правый угол «куцый». */
    val bubbleUser =
        RoundedCornerShape(
            topStart = MelnerioRadius.lg,
            topEnd = MelnerioRadius.sm,
            bottomEnd = MelnerioRadius.lg,
            bottomStart = MelnerioRadius.lg,
        )
}
