/*
 * Serializable record of role, text and ts, which default to empty, and attachments, which default
 * to null.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HistoryItemDto(
    val role: String = "",
    val text: String = "",
    val ts: String = "",
    val attachments: List<String>? = null,
)
