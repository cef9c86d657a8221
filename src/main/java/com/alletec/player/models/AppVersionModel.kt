package com.alletec.player.models

// Latest app version offered for in-app update.
data class AppVersionModel(
    var version_code: Int = 0,
    var version_name: String = "",
    var version_url_apk: String = "",
)
