package ru.melnerio.agents.domain.model

/**
 * Подключённый bridge. [key] — bridge-токен. Если вход был по логину —
 * храним также refresh-токен и логин. Для входа по bridge-токену эти поля null.
 */
data class Bridge(
    val url: String,
    val key: String,
    val name: String,
    val refreshToken: String? = null,
    val login: String? = null,
) {
    /**
     * True only with a non-blank refresh token; a blank token counts as bridge-token login.
     */
    val isLoginSession: Boolean get() = !refreshToken.isNullOrBlank()
}
