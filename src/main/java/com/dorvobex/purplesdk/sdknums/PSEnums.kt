/*
 * These enums are stored in entity columns by constant name. A renamed constant therefore makes
 * older rows read back as null through EntityMapper.read. PSStreamType's nm label is separate from
 * the stored name.
 */
package com.dorvobex.purplesdk.sdknums

// nm: short label sent with analytics events and used as a media-type value.
enum class PSStreamType(val nm: String) {
    LIVE("live"), VOD("vod"), SERIES("series"), CATCHUP("catchup"), EPG("epg"), M3U("m3u")
}

enum class PSLoginType { QR_CODE, MAC_KEY, ACTIVATE_DEVICE, USER_ID_PIN, M3U, XSTREAM, CODELOGIN, LOGIN_WITH_CODE }

enum class PSPlaylistType { XSTREAM, M3U }

enum class PSEventName { DASHBOARD, SETTING, REFRESH_DATA, PLAYLIST, PLAYER }

// Ad placement type.
enum class PSType { VIBEN, HIBEN }

// Ad status: loaded / failed.
enum class PSStatus { BENLO, BENFL }

enum class PSPlayerType { VLC, EXO, PURPLE, DEFAULT }
