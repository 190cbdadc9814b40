/*
 * Serializable QR payload; every field has a default, so absent keys still decode.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class QrPayloadDto(
    val v: Int = 1,
    val type: String = "",
    val url: String = "",
    val key: String = "",
    val name: String = ""
)
