/*
 * Serializable send request; text is required, session defaults to null.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SendRequestDto(
    val text: String,
    val session: String? = null
)
