package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/** Пара токенов из `/auth/login` и `/auth/refresh`; tenant может отсутствовать. */
@Serializable
data class AuthTokensDto(val sessionToken: String, val refreshToken: String, val tenant: TenantDto? = null)
