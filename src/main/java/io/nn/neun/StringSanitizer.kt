/*
 * Turns arbitrary values into display strings. sanitize is the core rule, and most helpers here,
 * including the String extensions, are aliases for it. The rating, duration and date helpers build
 * on it or parse on their own.
 */
package io.nn.neun

import java.text.SimpleDateFormat
import java.util.Locale

// Null/"null"-safe display text (also imported as StringUtils).
object StringSanitizer {
    @JvmStatic
    fun sanitize(value: Any?): String {
        // Example: " NULL " trims to "NULL", which matches case-insensitively and returns "".
        val s = value?.toString()?.trim() ?: return ""
        return if (s.equals("null", true)) "" else s
    }

    fun clean(value: Any?): String = sanitize(value)
    fun orEmpty(value: Any?): String = sanitize(value)
    fun formatGenre(value: Any?): String = sanitize(value)
    fun cleanCategory(value: Any?): String = sanitize(value)

    // Always a float-parseable number ("0" when missing).
    fun formatRating(value: Any?): String = sanitize(value).toFloatOrNull()?.toString() ?: "0"

    // Milliseconds become "1h 05m" / "5m"; text (e.g. "01:45:00") is only cleaned.
    fun formatDuration(value: Any?): String {
        if (value !is Number) return sanitize(value)
        // Integer division: 7,500,000 ms gives 125 minutes, shown as "2h 05m", and anything under
        // 60,000 ms shows "0m".
        val minutes = value.toLong() / 60000L
        return if (minutes >= 60) String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60) else "${minutes}m"
    }

    /**
     * Unlike isEmptyText, blanks and the text "null" also count as missing.
     */
    @JvmStatic
    fun isMissing(value: String?): Boolean = sanitize(value).isEmpty()

    @JvmStatic
    fun isEmptyText(value: String?): Boolean = value.isNullOrEmpty()

    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()
    fun isNullOrEmpty(value: Any?): Boolean = value == null || value.toString().isEmpty()

    // Parses a date in the given pattern; 0 when it cannot be parsed.
    @JvmStatic
    fun parseDateMillis(value: String?, pattern: String): Long =
        try {
            // A null value gives 0 directly; unparseable text or an invalid pattern throws and is
            // caught as 0.
            value?.let { SimpleDateFormat(pattern, Locale.US).parse(it)?.time } ?: 0L
        } catch (e: Exception) {
            0L
        }
}

fun String?.sanitize(): String = StringSanitizer.sanitize(this)
fun String?.toDisplayText(): String = StringSanitizer.sanitize(this)
/**
 * Blank means whitespace only; the text "null" is not treated as blank here.
 */
fun String?.isBlankValue(): Boolean = isNullOrBlank()
fun String?.isEmptyValue(): Boolean = isNullOrEmpty()
