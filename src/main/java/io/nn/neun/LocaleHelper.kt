/*
 * Applies a language code to Android resources in two ways. wrap returns a new configuration
 * context for the stored code and leaves the given context untouched. setLocale rewrites an
 * existing context's resources in place. Both also change the JVM default locale, so later
 * Locale-dependent formatting follows the app language.
 */
package io.nn.neun

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

// Applies the stored app language (also imported as LocaleManager).
object LocaleHelper {
    /**
     * Falls back to "en" both when the key is absent and when an empty code was stored.
     */
    private fun storedCode(): String = AppPreferences.getString(PrefKeys.KEY_CURRENT_LANGUAGE_CODE, "en").ifEmpty { "en" }

    /**
     * Underscores become hyphens for the BCP 47 tag parser, so "pt_BR" yields Portuguese (Brazil).
     */
    private fun localeOf(code: String): Locale = Locale.forLanguageTag(code.replace('_', '-'))

    // A context whose resources use the stored language.
    @JvmStatic
    fun wrap(context: Context): Context {
        val locale = localeOf(storedCode())
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    // Switches the given context's resources to the language code.
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, code: String) {
        val locale = localeOf(code)
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        res.updateConfiguration(config, res.displayMetrics)
        // The application context's resources are updated too, unless it is the same object as the
        // given context.
        if (context.applicationContext !== context) {
            context.applicationContext.resources.updateConfiguration(config, context.applicationContext.resources.displayMetrics)
        }
    }
}
