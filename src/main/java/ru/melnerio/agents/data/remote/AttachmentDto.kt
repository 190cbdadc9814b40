package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/** Вложение в ответе агента; [url] может быть относительным к адресу моста. */
@Serializable
data class AttachmentDto(
    val id: String = "",
    val kind: String = "",
    val name: String = "",
    val url: String = "",
    val mime: String = "",
    val sizeBytes: Long = 0,
)
