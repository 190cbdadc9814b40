package ru.melnerio.agents.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Applies the language saved in AppPrefs ("melnerio_prefs"/"language") to a base context. */
object LocaleHelper {
    fun wrap(base: Context): Context {
        val lang = base.getSharedPreferences("melnerio_prefs", Context.MODE_PRIVATE).getString("language", "").orEmpty()
        if (lang.isBlank()) return base
        val locale = Locale.forLanguageTag(lang)
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration).apply { setLocale(locale) }
        return base.createConfigurationContext(config)
    }
}
