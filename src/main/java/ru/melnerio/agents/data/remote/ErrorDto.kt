/*
 * Serializable holder of one error message; an absent error field decodes as empty.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ErrorDto(
    val error: String = "",
)
