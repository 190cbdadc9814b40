package ru.melnerio.agents.presentation.recent

import ru.melnerio.agents.util.TimeFormat

/**
 * Time label of a recent chat. Stored messages already carry a clock label ("HH:mm"), which stays
 * as is; a full server timestamp becomes the local clock label.
 */
fun formatRelative(ts: String): String = TimeFormat.clock(ts)
