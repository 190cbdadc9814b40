package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/**
 * Upload request body. The file is shipped as a base-64 string.
 */
@Serializable
data class UploadRequestDto(
    val filename: String,
    val contentBase64: String,
    val message: String = "",
    val session: String? = null,
)
