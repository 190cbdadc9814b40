package ru.melnerio.agents

/**
 * Compile-time defaults.
 */
object AppConfig {
    /**
     * Default bridge base URL.
     */
    const val DEFAULT_BRIDGE_URL: String = "https://bridge.example:9443"
}
