/*
 * Serializable request holding one required refresh token with no default.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequestDto(val refreshToken: String)
