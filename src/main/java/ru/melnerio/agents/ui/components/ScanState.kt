package ru.melnerio.agents.ui.components

/** One screen, several mutually-exclusive states. */
enum class ScanState {
    /**
     * Exactly one value describes the screen at any moment.
     */
    SCANNING,
    DETECTED,
    PAIRING,
    ERROR,
    PERMISSION_DENIED
}
