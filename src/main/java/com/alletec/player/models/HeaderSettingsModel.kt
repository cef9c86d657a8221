package com.alletec.player.models

// Extra HTTP header sent with online streams (empty = none).
data class HeaderSettingsModel(
    var onlineHeaderKey: String = "",
    var onlineHeaderValue: String = "",
)
