/*
 * Drives the profile screen through one MutableStateFlow of ProfileUiState. It is exposed
 * read-only and changed only by update with copy. On creation it copies the stored session into
 * the state, then checks the bridge by calling getAgents. When pingBridge or sendSupport fails
 * with AppError.Unauthorized, unpaired is set instead of an error, and confirmUnpair sets the same
 * flag after logging out or unpairing. Notification and language choices are written to AppPrefs
 * as well as to the state; the biometric flag lives only in the state.
 */
package ru.melnerio.agents.presentation.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import ru.melnerio.agents.data.local.AppPrefs
import ru.melnerio.agents.data.remote.QrPayloadDto
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.repository.AgentRepository
import ru.melnerio.agents.domain.repository.SessionRepository
import ru.melnerio.agents.domain.usecase.LogoutUseCase
import ru.melnerio.agents.domain.usecase.UnpairUseCase
import ru.melnerio.agents.work.HistoryPollWorker

class ProfileViewModel @Inject constructor(
    private val session: SessionRepository,
    private val repo: AgentRepository,
    private val unpair: UnpairUseCase,
    private val logout: LogoutUseCase,
    private val json: Json,
    private val prefs: AppPrefs,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * The initial state reads notifications and language from prefs synchronously; a blank stored
     * language becomes "ru".
     */
    private val _state = MutableStateFlow(ProfileUiState(
        notificationsEnabled = prefs.notificationsEnabled.value,
        language = prefs.language.ifBlank { "ru" } // по умолчанию русский
    ))
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // With no session, url, name and login keep their initial values, but the bridge ping
            // still runs.
            val s = session.current()
            if (s != null) {
                _state.update {
                    it.copy(
                        url = s.url,
                        name = s.name,
                        login = s.login // Сохраняем логин
                    )
                }
            }
            // Runs after the session is copied into the state; pingBridge launches its own
            // coroutine, so this one does not wait for the result.
            pingBridge()
        }
    }

    fun pingBridge() {
        viewModelScope.launch {
            // Любой успешный ответ от сервера = бридж активен.
            // Unauthorized — форсируем перелогин, прочие AppError = бридж недоступен.
            val ok = try {
                // The returned agents are discarded; only whether the call throws decides
                // bridgeOnline. Exceptions other than AppError are not caught here.
                repo.getAgents()
                true
            } catch (e: AppError) {
                // Unauthorized returns early without touching bridgeOnline, so the screen keeps
                // its last status and reacts to unpaired instead.
                if (e is AppError.Unauthorized) {
                    _state.update { it.copy(unpaired = true) }
                    return@launch
                }
                false
            }
            _state.update { it.copy(bridgeOnline = ok) }
        }
    }

    /**
     * Отправка сигнала в поддержку. Результат показывается в UI одноразовым toast.
     */
    fun sendSupport() {
        // Returns at once while a send is marked in flight, so repeated taps do not start another
        // request.
        if (_state.value.supportSending) return
        viewModelScope.launch {
            _state.update { it.copy(supportSending = true) }
            // The string returned by sendSupport becomes the toast; any other AppError or
            // exception yields the same fixed failure message instead.
            val res = try {
                repo.sendSupport("")
            } catch (e: AppError) {
                if (e is AppError.Unauthorized) {
                    _state.update { it.copy(supportSending = false, unpaired = true) }
                    return@launch
                }
                "Не удалось отправить сигнал, попробуйте ещё раз"
            } catch (e: Exception) {
                "Не удалось отправить сигнал, попробуйте ещё раз"
            }
            _state.update { it.copy(supportSending = false, toast = res) }
        }
    }

    fun showQr() {
        viewModelScope.launch {
            val s = session.current()
            if (s == null) {
                _state.update { it.copy(toast = "Профиль не найден") }
                return@launch
            }
            // Builds the JSON from a fixed 1, a fixed string, and the session's url, key and name,
            // so the QR carries the session key.
            val payload = json.encodeToString(
                QrPayloadDto.serializer(),
                QrPayloadDto(
                    1,
                    "melnerio-bridge",
                    s.url,
                    s.key,
                    s.name,
                ),
            )
            _state.update { it.copy(qrPayload = payload) }
        }
    }

    /**
     * Setting qrPayload to null hides the QR again.
     */
    fun dismissQr() = _state.update { it.copy(qrPayload = null) }

    fun toggleNotifications(v: Boolean) {
        prefs.setNotificationsEnabled(v)
        // Enabling schedules the history poll worker and disabling cancels it, so background
        // polling follows the saved preference.
        if (v) {
            HistoryPollWorker.schedule(appContext)
        } else {
            HistoryPollWorker.cancel(appContext)
        }
        _state.update { it.copy(notificationsEnabled = v) }
    }

    /**
     * Unlike notifications and language, this value is not saved to prefs.
     */
    fun toggleBiometric(v: Boolean) = _state.update { it.copy(biometricEnabled = v) }
    fun setLanguage(lang: String) {
        prefs.language = lang
        _state.update { it.copy(language = lang) }
    }
    /**
     * The UI calls this after showing a toast so the same message is not shown again.
     */
    fun consumeToast() = _state.update { it.copy(toast = null) }

    fun askUnpair() = _state.update { it.copy(showUnpairDialog = true) }
    fun cancelUnpair() = _state.update { it.copy(showUnpairDialog = false) }

    fun confirmUnpair() {
        viewModelScope.launch {
            // A login in the state selects logout; otherwise unpair runs. The login is filled only
            // from the session loaded in init.
            if (_state.value.login != null) {
                logout()
            } else {
                unpair()
            }
            // unpaired is set after either path so the UI leaves the profile screen, the
            // same signal used for an Unauthorized reply.
            _state.update { it.copy(showUnpairDialog = false, unpaired = true) }
        }
    }

}
