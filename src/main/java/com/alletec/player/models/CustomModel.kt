package com.alletec.player.models

import com.dorvobex.purplesdk.sdkmodels.BaseModel

/** Pseudo-category row (All / Favorites / Recently Added) with its item count. */
class CustomModel(var title: String?, var count: String?) : BaseModel()
