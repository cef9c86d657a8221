/*
 * Shared player names, clock patterns, settings menu titles and a few helpers used across the app.
 */
package com.alletec.player.utils

import com.example.alletec.R
import java.util.TimeZone

// App constants (also imported as Constants, PlayerConstants).
object AppConstants {
    const val PLAYER_EXO = "EXO Player"
    const val PLAYER_NATIVE = "Native Player"
    const val PLAYER_VLC = "VLC Player"
    /**
     * Must equal one of the three player names; it is the EXO one.
     */
    const val DEFAULT_PLAYER = PLAYER_EXO
    const val TIME_FORMAT_24H = "HH:mm"
    /**
     * Pattern for the 12-hour clock: 14:05 formats as 02:05 PM.
     */
    const val TIME_FORMAT_12H = "hh:mm a"

    // Menu titles indexed by setting type (see TabTypes).
    @JvmField
    val SETTING_NAME = intArrayOf(
        R.string.setting_name_account_info, R.string.setting_name_stream_format, R.string.setting_name_theme,
        R.string.setting_name_parental_control, R.string.setting_name_player_selection,
        R.string.setting_name_external_player, R.string.setting_name_time_format, R.string.setting_name_clear_cache,
        R.string.setting_name_language, R.string.setting_name_privacy_policy, R.string.setting_name_check_update,
        R.string.setting_name_speed_test, R.string.setting_name_general, R.string.setting_name_refresh_data,
        R.string.setting_name_system, R.string.setting_name_device_type, R.string.setting_name_other,
        R.string.setting_name_user_consent, R.string.setting_name_other, R.string.setting_name_vpn,
    )

    fun defaultPlayer(): String = DEFAULT_PLAYER

    /**
     * Returns the device's current default zone id, such as "Europe/Berlin", read anew on every
     * call.
     */
    fun getDefaultTimeZone(): String = TimeZone.getDefault().id

    /**
     * The two package names are always returned in this order, the .tv one first.
     */
    fun youtubePackages(): List<String> = listOf("com.google.android.youtube.tv", "com.google.android.youtube")
}
