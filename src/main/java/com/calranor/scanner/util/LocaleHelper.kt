/*
 * Saves a chosen language code in private shared preferences and applies it in two ways.
 * setLanguage stores the code and passes it to AppCompat's per-app locale API. applyLanguage reads
 * the code back, sets it as the JVM default locale and returns a context whose configuration
 * carries that locale. Both use the same preference key, so applyLanguage reflects whatever
 * setLanguage last saved.
 */
package com.calranor.scanner.util

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

object LocaleHelper {

    private const val PREFS_NAME = "bookscan_prefs"
    private const val KEY_LANGUAGE = "selected_language"

    fun getLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // With nothing stored yet, the device's default language code is returned.
        return prefs.getString(KEY_LANGUAGE, Locale.getDefault().language) ?: "en"
    }

    fun setLanguage(context: Context, languageCode: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_LANGUAGE, languageCode).apply()

        val appLocale = LocaleListCompat.forLanguageTags(languageCode)
        AppCompatDelegate.setApplicationLocales(appLocale)
    }

    fun applyLanguage(context: Context): Context {
        val language = getLanguage(context)
        val locale = Locale(language)
        Locale.setDefault(locale)

        val config = Configuration(context.resources.configuration)
        config.setLocales(LocaleList(locale))

        return context.createConfigurationContext(config)
    }
}
