package com.dorvobex.purplesdk.sdkmodels

// Which login flavours the loaded config allows.
data class CodeModeModel(
    val universal: Boolean = false,
    val macKey: Boolean = false,
    val activateDevice: Boolean = false,
    val loginCode: Boolean = false
)
