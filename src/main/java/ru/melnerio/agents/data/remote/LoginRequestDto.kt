package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/** Тело запроса авторизации; `deviceInfo` по умолчанию пустой. */
@Serializable
data class LoginRequestDto(
    val login: String,
    val password: String,
    val deviceInfo: String = "",
)
