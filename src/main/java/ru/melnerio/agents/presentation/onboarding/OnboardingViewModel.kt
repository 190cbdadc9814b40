/*
 * Drives onboarding through one StateFlow that is updated by copying the state. Scanned text is
 * decoded and checked, and manual input is trimmed and checked. Both paths then call connect,
 * which imports the bridge and sets paired on success. AppError failures are turned into messages
 * by fail.
 */
package ru.melnerio.agents.presentation.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import ru.melnerio.agents.data.remote.QrPayloadDto
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.Bridge
import ru.melnerio.agents.domain.usecase.ImportBridgeUseCase
import ru.melnerio.agents.ui.components.ScanState

/**
 * Онбординг. Два входа:
 *  - сканер (камера) — раскодировать melnerio-bridge payload и импортировать мост;
 *  - ручной ввод URL и ключа — тот же импорт.
 *
 * Состояние сканера — конечный автомат ScanState; все переходы выполняются здесь.
 */
@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val importBridge: ImportBridgeUseCase,
    private val json: Json,
) : ViewModel() {

    private val _state = MutableStateFlow(OnboardingUiState())
    val state: StateFlow<OnboardingUiState> = _state.asStateFlow()

    fun goWelcome() { _state.update { it.copy(stage = OnboardingStage.WELCOME, errorText = null) } }
    fun goScanner() {
        _state.update { it.copy(stage = OnboardingStage.SCANNER, scanState = ScanState.SCANNING, errorText = null) }
    }
    fun goManual() { _state.update { it.copy(stage = OnboardingStage.MANUAL, errorText = null) } }

    fun onPermissionDenied() { _state.update { it.copy(scanState = ScanState.PERMISSION_DENIED) } }

    fun updateUrl(v: String) = _state.update { it.copy(manualUrl = v) }
    fun updateKey(v: String) = _state.update { it.copy(manualKey = v) }

    fun retryScan() { _state.update { it.copy(scanState = ScanState.SCANNING, errorText = null) } }

    /** Извлечён текст QR. Принимаем только payload формата melnerio-bridge. */
    fun onQrDecoded(raw: String) {
        // Ignores further frames once a code has been accepted or has failed, so one scan starts
        // at most one import until retryScan or goScanner set SCANNING again.
        if (_state.value.scanState != ScanState.SCANNING) return
        val payload = try {
            json.decodeFromString(QrPayloadDto.serializer(), raw)
        } catch (e: Exception) {
            fail("Некорректный QR-код")
            return
        }
        // A payload that decodes must still carry the expected type and a non-blank url and key,
        // or it is rejected as a foreign code.
        if (payload.type != "melnerio-bridge" || payload.url.isBlank() || payload.key.isBlank()) {
            fail("Это не QR-код MELNERIO Agents")
            return
        }
        // DETECTED is set before connect so later frames stop at the SCANNING guard; connect then
        // moves it on to PAIRING.
        _state.update { it.copy(scanState = ScanState.DETECTED) }
        connect(
            url = payload.url.trimEnd('/'),
            key = payload.key,
            name = payload.name,
            fromScanner = true,
        )
    }

    fun submitManual() {
        val url = _state.value.manualUrl.trim().trimEnd('/')
        val key = _state.value.manualKey.trim()
        if (url.isBlank() || key.isBlank()) {
            _state.update { it.copy(errorText = "Заполните адрес и ключ") }
            return
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            _state.update { it.copy(errorText = "Адрес должен начинаться с https://") }
            return
        }
        connect(url, key, name = "MELNERIO", fromScanner = false)
    }

    /**
     * Runs the import in viewModelScope, so it is cancelled when the view model is cleared.
     * fromScanner decides whether progress shows as PAIRING or by clearing errorText.
     */
    private fun connect(url: String, key: String, name: String, fromScanner: Boolean) {
        viewModelScope.launch {
            if (fromScanner) _state.update { it.copy(scanState = ScanState.PAIRING) }
            else _state.update { it.copy(errorText = null) }
            try {
                importBridge(
                    Bridge(
                        url = url,
                        key = key,
                        name = name.ifBlank { "MELNERIO" },
                    )
                )
                // Успех отмечаем только после завершения импорта.
                _state.update { it.copy(paired = true) }
            } catch (e: AppError) {
                // Unauthorized and Network get specific hints, and any other AppError shows its
                // own message.
                val msg = when (e) {
                    is AppError.Unauthorized -> "Ключ недействителен — отсканируйте свежий QR-код"
                    is AppError.Network -> "Мост недоступен. Проверьте адрес и интернет"
                    else -> e.message
                }
                fail(msg)
            }
        }
    }

    /**
     * Sets errorText in every stage but changes scanState only on the scanner stage, so
     * manual-entry errors leave the scanner state as it was.
     */
    private fun fail(message: String) {
        _state.update {
            it.copy(
                scanState = if (it.stage == OnboardingStage.SCANNER) ScanState.ERROR else it.scanState,
                errorText = message,
            )
        }
    }
}
