/*
 * Immutable onboarding screen state; the defaults describe the welcome screen with the scanner
 * ready and empty manual fields.
 */
package ru.melnerio.agents.presentation.onboarding

import ru.melnerio.agents.ui.components.ScanState

data class OnboardingUiState(
    val stage: OnboardingStage = OnboardingStage.WELCOME,
    val scanState: ScanState = ScanState.SCANNING,
    val errorText: String? = null,
    val manualUrl: String = "",
    val manualKey: String = "",
    // Выставляется только после успешного импорта моста.
    val paired: Boolean = false,
)
