/*
 * Each failure carries a user-facing message as its Exception message. Unauthorized and Network
 * use fixed texts, and every other case passes through text supplied where it is created.
 */
package ru.melnerio.agents.domain.model

/** Ошибка приложения с понятным сообщением для пользователя. */
sealed class AppError(override val message: String) : Exception(message) {
    data object Unauthorized : AppError("Ключ доступа недействителен, отсканируйте QR заново")
    data class BadRequest(val text: String) : AppError(text)
    data class NotFound(val text: String) : AppError(text)
    data class Server(val text: String) : AppError(text)
    data class ConnectorError(val text: String) : AppError(text)
    data object Network : AppError("Нет связи. Проверьте интернет и попробуйте снова")
    data class Unknown(val text: String) : AppError(text)
}
