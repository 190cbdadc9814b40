package ru.melnerio.agents.data.repository

import android.os.Build
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import retrofit2.HttpException
import ru.melnerio.agents.data.remote.AuthApi
import ru.melnerio.agents.data.remote.ErrorDto
import ru.melnerio.agents.data.remote.LoginRequestDto
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.domain.repository.AuthRepository
import ru.melnerio.agents.domain.repository.SessionRepository

// Вход по логину и паролю на мосту и выход с отзывом сессии; результат хранится в SessionRepository.
@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val session: SessionRepository,
    private val json: Json,
) : AuthRepository {

    override suspend fun login(bridgeUrl: String, login: String, password: String): Bridge {
        val base = bridgeUrl.trimEnd('/')
        // POST {base}/auth/login {login,password,deviceInfo} → токены.
        // deviceInfo — версия Android и модель устройства, не длиннее 200 символов.
        val tokens = try {
            authApi.login(
                "$base/auth/login",
                LoginRequestDto(
                    login = login.trim(),
                    password = password,
                    deviceInfo = "Android ${Build.VERSION.RELEASE} ${Build.MODEL}".take(200),
                )
            )
        } catch (e: HttpException) {
            throw mapLoginError(e)
        } catch (e: IOException) {
            throw AppError.Network
        }
        val bridge = Bridge(
            url = base,
            key = tokens.sessionToken,
            // tenant в ответе может отсутствовать — тогда плейсхолдер.
            name = tokens.tenant?.name?.takeIf { it.isNotBlank() } ?: "MELNERIO",
            refreshToken = tokens.refreshToken,
            login = login.trim(),
        )
        session.save(bridge)
        return bridge
    }

    override suspend fun logout() {
        val bridge = session.current()
        // Отзыв на сервере шлём только для логиновой сессии; его ошибки не мешают очистить локальную.
        if (bridge != null && bridge.isLoginSession) {
            try {
                authApi.logout("${bridge.url.trimEnd('/')}/auth/logout", "Bearer ${bridge.key}")
            } catch (_: Exception) {
                // ошибки отзыва игнорируются
            }
        }
        session.clear()
    }

    /**
     * Маппинг HTTP-ошибки логина в доменный [AppError] с сообщением из тела `{"error"}`.
     */
    private fun mapLoginError(e: HttpException): AppError {
        val detail = try {
            e.response()?.errorBody()?.let { body ->
                val text = body.string()
                if (text.isNotBlank()) {
                    json.decodeFromString(ErrorDto.serializer(), text).error.takeIf { it.isNotBlank() }
                } else null
            }
        } catch (_: Exception) {
            null
        }
        return when (e.code()) {
            401 -> AppError.BadRequest(detail ?: "Неверный логин или пароль")
            403 -> AppError.BadRequest(detail ?: "Учётная запись отключена")
            429 -> AppError.BadRequest(detail ?: "Слишком много попыток. Подождите минуту")
            else -> AppError.Server(detail ?: "Ошибка моста (${e.code()})")
        }
    }
}
