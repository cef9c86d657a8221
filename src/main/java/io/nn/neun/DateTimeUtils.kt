/*
 * Formats dates and clock times with a new SimpleDateFormat on each call, set to the time zone
 * saved in preferences or the AppConstants default. The clock pattern is 24h when the saved format
 * contains the 24h pattern, else 12h. Where a context is given, the locale is the configuration's
 * first locale; otherwise it is the default locale.
 */
package io.nn.neun

import android.content.Context
import com.alletec.player.utils.AppConstants
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Date/time text in the stored time zone and clock format (also imported as DateFormatter).
object DateTimeUtils {
    private const val DATE_PATTERN = "EEE, dd MMM yyyy"

    /**
     * TimeZone.getTimeZone returns GMT for an unknown id instead of failing.
     */
    private fun timeZone(): TimeZone =
        TimeZone.getTimeZone(AppPreferences.getString(PrefKeys.KEY_SETTINGS_TIME_ZONE, AppConstants.getDefaultTimeZone()))

    private fun timePattern(): String =
        if (AppPreferences.getString(PrefKeys.KEY_SETTINGS_TIME_FORMAT, AppConstants.TIME_FORMAT_24H)
                .contains(AppConstants.TIME_FORMAT_24H)) AppConstants.TIME_FORMAT_24H else AppConstants.TIME_FORMAT_12H

    /**
     * A new formatter on each call means no SimpleDateFormat state is shared between threads.
     */
    private fun format(pattern: String, millis: Long, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat(pattern, locale).apply { timeZone = timeZone() }.format(Date(millis))

    @JvmStatic
    fun getDateText(context: Context): String =
        format(DATE_PATTERN, System.currentTimeMillis(), context.resources.configuration.locales[0])

    @JvmStatic
    fun getTimeText(context: Context): String =
        format(timePattern(), System.currentTimeMillis(), context.resources.configuration.locales[0])

    // Clock text for the given instant.
    @JvmStatic
    fun formatTime(millis: Long): String = format(timePattern(), millis)

    // Date of an account timestamp (ms), e.g. "15-12-2025".
    @JvmStatic
    fun formatMillis(millis: Long): String = format("dd-MM-yyyy", millis)

    // Re-formats a date string; the input as is when it cannot be parsed, "" for null.
    @JvmStatic
    fun formatDate(date: String?, fromPattern: String, toPattern: String): String {
        if (date == null) return ""
        return try {
            // Parses with Locale.US, so English month and day names in the input match whatever
            // the device language; the output uses the device locale. Any parse failure returns
            // the input unchanged.
            SimpleDateFormat(fromPattern, Locale.US).parse(date)
                ?.let { SimpleDateFormat(toPattern, Locale.getDefault()).format(it) } ?: date
        } catch (e: Exception) {
            date
        }
    }
}

/**
 * Top-level alias of formatMillis.
 */
fun formatTimestamp(millis: Long): String = DateTimeUtils.formatMillis(millis)
