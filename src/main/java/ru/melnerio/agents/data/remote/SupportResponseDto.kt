/*
 * Serializable reply with an ok flag and message, both defaulting when absent.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SupportResponseDto(
    val ok: Boolean = false,
    val message: String = "",
)
