/*
 * Holds the app's language table, the stream type being browsed, and thin accessors for the
 * current language and the player names kept in AppConstants. The only mutable state is the
 * private streamType. It starts at LIVE and is a plain in-memory field, so it returns to LIVE in
 * each new process.
 */
package com.alletec.player.utils

import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys

// App languages, player names and the stream type currently browsed.
object Languages {
    /**
     * Each entry pairs a two-letter language code with its display name; primaryCount counts these
     * entries.
     */
    enum class Language(val languageCode: String, val languageName: String) {
        LANGUAGE_ENGLISH("en", "English"),
        LANGUAGE_FRENCH("fr", "French"),
        LANGUAGE_GERMAN("de", "German"),
        LANGUAGE_SPANISH("es", "Spanish"),
        LANGUAGE_ITALIAN("it", "Italian"),
        LANGUAGE_PORTUGUESE("pt", "Portuguese"),
        LANGUAGE_TURKISH("tr", "Turkish"),
        LANGUAGE_ARABIC("ar", "Arabic"),
    }

    private var streamType: PSStreamType = PSStreamType.LIVE

    // Number of app languages, and of languages offered in the language list.
    val primaryCount: Int get() = Language.values().size
    /**
     * Computed on every read, so it follows whatever AppData's list holds at that moment rather
     * than a value fixed at first use.
     */
    val secondaryCount: Int get() = AppData.getInstance().getLanguageList().size

    fun currentStreamType(): PSStreamType = streamType

    fun setCurrentStreamType(type: PSStreamType) {
        streamType = type
    }

    /**
     * An unset key and a stored empty string both give "en", so callers always get a non-empty
     * code.
     */
    fun currentLanguage(): String = AppPreferences.getString(PrefKeys.KEY_CURRENT_LANGUAGE_CODE, "en").ifEmpty { "en" }

    // Key of the ads player SDK.
    fun getPlayerKey(): String = "YOUR_PLAYER_KEY"

    fun defaultPlayer(): String = AppConstants.DEFAULT_PLAYER
    fun exoPlayerName(): String = AppConstants.PLAYER_EXO
    fun purplePlayerName(): String = AppConstants.PLAYER_NATIVE
    fun vlcPlayerName(): String = AppConstants.PLAYER_VLC
}
