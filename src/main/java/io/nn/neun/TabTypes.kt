/*
 * Sixteen settings entries, each holding the label string passed along with it. Declaration order
 * fixes every constant's ordinal, so inserting or moving an entry shifts the ordinal of every
 * entry after it.
 */
package io.nn.neun

/** Settings menu entries in setting-type order; nm is the name sent to analytics. */
enum class TabTypes(val nm: String) {
    ACCOUNT_INFO("Account Info"),
    STREAM_FORMAT("Stream Format"),
    THEME("Theme"),
    PARENTAL_CONTROL("Parental Control"),
    PLAYER_SELECTION("Player Selection"),
    EXTERNAL_PLAYER("External Player"),
    TIME_FORMAT("Time Format"),
    CLEAR_CACHE("Clear Cache"),
    LANGUAGE("Language"),
    PRIVACY_POLICY("Privacy Policy"),
    CHECK_UPDATE("Check Update"),
    SPEED_TEST("Speed Test"),
    GENERAL_SETTING("General Settings"),
    REFRESH_DATA("Refresh Data"),
    SYSTEM_SETTING("System Settings"),
    DEVICE_TYPE("Device Type"),
}
