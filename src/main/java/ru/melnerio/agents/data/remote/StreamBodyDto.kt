package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/** Body of the streaming request: the user message and an optional session. */
@Serializable
data class StreamBodyDto(val message: String, val session: String? = null)
