package ru.melnerio.agents.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor

/** Clock labels ("HH:mm") for chat messages. */
object TimeFormat {
    private val hhmm = DateTimeFormatter.ofPattern("HH:mm")

    fun nowClock(): String = LocalTime.now().format(hhmm)

    /** ISO-8601 (with or without offset) or epoch millis → local "HH:mm"; anything else is returned as is. */
    fun clock(ts: String): String = runCatching {
        val zone = ZoneId.systemDefault()
        val time: TemporalAccessor = ts.toLongOrNull()?.let { Instant.ofEpochMilli(it).atZone(zone) }
            ?: runCatching { OffsetDateTime.parse(ts).atZoneSameInstant(zone) }.getOrNull()
            ?: LocalDateTime.parse(ts)
        hhmm.format(time)
    }.getOrDefault(ts)
}
