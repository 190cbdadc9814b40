package ru.melnerio.agents.presentation.profile

import ru.melnerio.agents.BuildConfig

/**
 * Immutable screen snapshot; bridgeOnline stays null until status is known, so unknown differs
 * from offline. Nullable toast and qrPayload mean nothing to show.
 */
data class ProfileUiState(
    val url: String = "",
    val name: String = "",
    val login: String? = null,
    val bridgeOnline: Boolean? = null,
    val notificationsEnabled: Boolean = false,
    val language: String = "",
    /** Включён ли вход по биометрии. */
    val biometricEnabled: Boolean = false,
    val showUnpairDialog: Boolean = false,
    val toast: String? = null,
    val unpaired: Boolean = false,
    /** Идёт отправка обращения в поддержку. */
    val supportSending: Boolean = false,
    val qrPayload: String? = null,
    /** Версия приложения для экрана профиля. */
    val version: String = BuildConfig.VERSION_NAME,
)
