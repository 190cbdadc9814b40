/*
 * Declares the backend REST endpoints as suspend Retrofit calls; agent-specific calls place the
 * agent id in the URL path, and POST calls send their request DTO as the body.
 */
package ru.melnerio.agents.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit-интерфейс REST API бэкенда.
 */
interface MelnerioApi {

    @GET("api/agents")
    suspend fun agents(): List<AgentDto>

    /**
     * Retrofit URL-encodes the id by default, so it may contain reserved characters.
     */
    @POST("api/agents/{id}/send")
    suspend fun send(@Path("id") id: String, @Body body: SendRequestDto): SendResponseDto

    @POST("api/agents/{id}/upload")
    suspend fun upload(@Path("id") id: String, @Body body: UploadRequestDto): UploadResponseDto

    @GET("api/agents/{id}/history")
    suspend fun history(@Path("id") id: String): List<HistoryItemDto>

    @POST("api/support")
    suspend fun support(@Body body: SupportRequestDto): SupportResponseDto
}
