/*
 * Keeps the single saved bridge as plain string entries in one private preferences file. write
 * overwrites every field at once, read rebuilds a Bridge only when both url and key are present,
 * and clear removes the whole file's contents.
 */
package ru.melnerio.agents.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import ru.melnerio.agents.domain.model.Bridge

/** Сохранённый мост в приватных SharedPreferences приложения; без url или ключа моста нет. */
@Singleton
class SecureStorage @Inject constructor(@ApplicationContext context: Context) {

    /**
     * All five keys share this one file, so clear() empties all of them together.
     */
    private val prefs = context.getSharedPreferences("melnerio_secure", Context.MODE_PRIVATE)

    fun read(): Bridge? {
        // url and key are both required; if either is missing, read returns null even when name,
        // token or login are still stored.
        val url = prefs.getString(KEY_URL, null) ?: return null
        val key = prefs.getString(KEY_KEY, null) ?: return null
        return Bridge(
            url = url,
            key = key,
            name = prefs.getString(KEY_NAME, "") ?: "",
            refreshToken = prefs.getString(KEY_REFRESH, null),
            login = prefs.getString(KEY_LOGIN, null),
        )
    }

    /** null в refreshToken/login удаляет ключ. */
    fun write(bridge: Bridge) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // right after write already sees the new values.
        prefs.edit()
            .putString(KEY_URL, bridge.url)
            .putString(KEY_KEY, bridge.key)
            .putString(KEY_NAME, bridge.name)
            .putString(KEY_REFRESH, bridge.refreshToken)
            .putString(KEY_LOGIN, bridge.login)
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * These are the on-disk key names; renaming one makes the value saved under the old name
     * unreadable.
     */
    private companion object {
        const val KEY_URL = "url"
        const val KEY_KEY = "key"
        const val KEY_NAME = "name"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_LOGIN = "login"
    }
}
