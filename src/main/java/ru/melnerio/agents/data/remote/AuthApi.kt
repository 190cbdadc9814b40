/*
 * Retrofit declarations for bridge login, token refresh and logout. Each call takes a full URL
 * that the caller builds from the bridge address.
 */
package ru.melnerio.agents.data.remote

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/** Авторизация на мосту по абсолютным адресам `{bridge}/auth/...`; ошибки — HttpException. */
interface AuthApi {

    @POST
    suspend fun login(@Url url: String, @Body body: LoginRequestDto): AuthTokensDto

    @POST
    suspend fun refresh(@Url url: String, @Body body: RefreshRequestDto): AuthTokensDto

    /**
     * The header value is sent exactly as passed, so the caller supplies the whole Authorization
     * text.
     */
    @POST
    suspend fun logout(@Url url: String, @Header("Authorization") authorization: String): OkDto
}
