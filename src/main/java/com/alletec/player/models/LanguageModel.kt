package com.alletec.player.models

/** One selectable app language: its display name and ISO code (e.g. "en"). */
data class LanguageModel(
    var languageName: String? = null,
    var languageCode: String? = null,
)
