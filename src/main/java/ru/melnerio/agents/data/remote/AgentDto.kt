/*
 * Serializable agent record: decoding fails without id and name, while the other fields fall back
 * to their defaults.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AgentDto(
    val id: String,
    val name: String,
    val role: String = "",
    val model: String = "",
    val status: String = "online",
    val avatar: String? = null,
)
