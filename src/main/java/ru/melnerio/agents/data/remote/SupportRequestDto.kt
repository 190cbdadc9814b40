package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/** Body of a support request: the optional note. */
@Serializable
data class SupportRequestDto(val note: String = "")
