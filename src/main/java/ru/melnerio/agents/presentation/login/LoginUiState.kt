package ru.melnerio.agents.presentation.login

import ru.melnerio.agents.AppConfig

/** Форма входа; отправить можно, когда все поля заполнены и вход ещё не идёт. */
data class LoginUiState(
    val server: String = AppConfig.DEFAULT_BRIDGE_URL,
    val login: String = "",
    val password: String = "",
    val error: String? = null,
    val loading: Boolean = false,
    val loggedIn: Boolean = false,
) {
    /**
     * The password only has to be non-empty, so spaces count. Server and login need a non-space
     * character.
     */
    val canSubmit: Boolean get() = !loading && server.isNotBlank() && login.isNotBlank() && password.isNotEmpty()
}
