/*
 * Serializable holder of one text field, which decodes as an empty string when absent.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeltaDto(
    val text: String = "",
)
