/*
 * Builds the app's networking: one shared Json configuration feeds two Retrofit setups.
 * MelnerioApi runs on the main OkHttp client, where each request passes through HostInterceptor,
 * then logging, and 401 responses go to TokenAuthenticator. AuthApi runs on a separate
 * @PlainClient client that has only logging and shorter timeouts.
 */
package ru.melnerio.agents.di

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import ru.melnerio.agents.BuildConfig
import ru.melnerio.agents.data.remote.AuthApi
import ru.melnerio.agents.data.remote.HostInterceptor
import ru.melnerio.agents.data.remote.MelnerioApi
import ru.melnerio.agents.data.remote.TokenAuthenticator

/** Сеть: OkHttp + JSON + Retrofit. Хост меняется на лету через HostInterceptor. */
@Module
object NetworkModule {

    /**
     * Debug builds log only the request and response lines, and release builds log nothing. Both
     * clients get their own instance.
     */
    private fun logging() = HttpLoggingInterceptor().apply {
        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
    }

    @Singleton
    @Provides
    fun provideJson(): Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
    }

    /**
     * A 600 s read timeout allows long-running responses. The 610 s call timeout sits just above
     * it and bounds the whole call, including any retry made after the authenticator.
     */
    @Singleton
    @Provides
    fun provideOkHttp(hostInterceptor: HostInterceptor, authenticator: TokenAuthenticator): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(hostInterceptor)
            .addInterceptor(logging())
            .authenticator(authenticator)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .callTimeout(610, TimeUnit.SECONDS)   // потолок на весь сетевой вызов
            .build()

    @Singleton
    @Provides
    @PlainClient
    fun providePlainOkHttp(): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(logging()).connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).build()

    /**
     * Responses are decoded with the shared Json, so the lenient rules above apply to every
     * MelnerioApi call.
     */
    @Singleton
    @Provides
    fun provideRetrofit(client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(HostInterceptor.PLACEHOLDER_BASE)          // заглушка; реальный хост подставляет HostInterceptor
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    @Singleton
    @Provides
    fun provideApi(retrofit: Retrofit): MelnerioApi = retrofit.create(MelnerioApi::class.java)

    /**
     * This client has no authenticator, so a 401 from AuthApi reaches the caller instead of
     * starting a token retry.
     */
    @Singleton
    @Provides
    fun provideAuthApi(@PlainClient client: OkHttpClient, json: Json): AuthApi = Retrofit.Builder()
        .baseUrl(HostInterceptor.PLACEHOLDER_BASE)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(AuthApi::class.java)
}
