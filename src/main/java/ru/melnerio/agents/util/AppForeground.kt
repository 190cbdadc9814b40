package ru.melnerio.agents.util

/** Whether the app has a visible activity; kept up to date by MelnerioApp. */
object AppForeground {
    @Volatile
    var isForeground: Boolean = false
}
