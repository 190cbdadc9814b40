/*
 * Upload response body; every field has a default, so missing JSON keys still decode.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UploadResponseDto(
    val ok: Boolean = false,
    val reply: String = "",
    val path: String = "",
    val session: String = "",
)
