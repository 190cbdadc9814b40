/*
 * Serializable message record whose fields all have defaults, so decoding accepts any missing key.
 */
package ru.melnerio.agents.data.local

import kotlinx.serialization.Serializable

@Serializable
data class StoredMessage(
    val role: String = "agent",
    val text: String = "",
    val ts: String = "",
    val attachments: List<StoredAttachment> = emptyList(),
)
