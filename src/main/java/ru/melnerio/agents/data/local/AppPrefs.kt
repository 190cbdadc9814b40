/*
 * Keeps two small app settings in a private SharedPreferences file. The push-notification flag is
 * mirrored into a StateFlow so observers react to changes. The language code is read from and
 * written to storage on every access, with no in-memory copy.
 */
package ru.melnerio.agents.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Небольшие настройки: язык и флаг push-уведомлений. */
@Singleton
class AppPrefs @Inject constructor(@ApplicationContext context: Context) {

    private val prefs = context.getSharedPreferences("melnerio_prefs", Context.MODE_PRIVATE)

    /**
     * Seeded from storage once at construction; after that only setNotificationsEnabled changes
     * it.
     */
    private val _notificationsEnabled = MutableStateFlow(prefs.getBoolean(KEY_NOTIFICATIONS, false))
    /** Push-уведомления включены в приложении. */
    val notificationsEnabled: StateFlow<Boolean> = _notificationsEnabled.asStateFlow()

    fun setNotificationsEnabled(value: Boolean) {
        // apply() commits asynchronously, so the flow is updated right away without waiting for
        // the disk write.
        prefs.edit().putBoolean(KEY_NOTIFICATIONS, value).apply()
        _notificationsEnabled.value = value
    }

    /** Код языка; пустая строка — язык не задан. */
    var language: String
        get() = prefs.getString(KEY_LANGUAGE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_LANGUAGE, value).apply()

    private companion object {
        const val KEY_LANGUAGE = "language"
        const val KEY_NOTIFICATIONS = "notifications_enabled"
    }
}
