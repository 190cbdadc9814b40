package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/** Payload of the SSE `error` event. */
@Serializable
data class StreamErrorDto(val error: String = "")
