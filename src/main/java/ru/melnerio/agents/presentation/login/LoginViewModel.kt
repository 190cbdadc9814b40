/*
 * Holds the login form as LoginUiState. Each field setter copies one value. submit validates the
 * form, sets loading, runs LoginUseCase in viewModelScope, and ends either with loggedIn or with
 * an error message.
 */
package ru.melnerio.agents.presentation.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.usecase.LoginUseCase

/** Вход по логину и паролю: LoginUseCase сохраняет сессию и сразу проверяет её списком агентов. */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    fun onServer(v: String) = _state.update { it.copy(server = v) }
    fun onLogin(v: String) = _state.update { it.copy(login = v) }
    fun onPassword(v: String) = _state.update { it.copy(password = v) }

    /**
     * Returns early unless canSubmit holds, so double taps while loading, or blank fields, start
     * no request.
     */
    fun submit() {
        val s = _state.value
        if (!s.canSubmit) return
        val url = s.server.trim().trimEnd('/')
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            _state.update { it.copy(error = "Адрес должен начинаться с https://") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        // The login and password come from the snapshot s taken before launch, so edits typed
        // while loading do not change this attempt.
        viewModelScope.launch {
            try {
                loginUseCase(url, s.login, s.password)
                _state.update { it.copy(loading = false, loggedIn = true) }
            } catch (e: AppError) {
                // Only AppError is caught here. Unauthorized and Network get fixed texts, and
                // every other AppError shows its own message.
                val msg = when (e) {
                    is AppError.Unauthorized -> "Сервер отклонил сессию. Войдите снова"
                    is AppError.Network -> "Сервер недоступен. Проверьте адрес и интернет"
                    else -> e.message
                }
                _state.update { it.copy(loading = false, error = msg) }
            }
        }
    }
}
