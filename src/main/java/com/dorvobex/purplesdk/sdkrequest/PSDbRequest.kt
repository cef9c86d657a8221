package com.dorvobex.purplesdk.sdkrequest

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

// State the SDK works on: the current playlist and the last loaded config.
class PSData {
    @Volatile
    var current: ConnectionInfoModel? = null

    @Volatile
    var config: ConfigModel? = null

    val connection: ConnectionInfoModel
        get() = checkNotNull(current) { "No current connection" }
}

// Request context of the database calls: the database and the SDK state.
class PSDbRequest(val psDatabase: PSDatabase, val psData: PSData) {
    // uid of the current connection; -1 matches no row.
    val connectionId: Long get() = psData.current?.uid ?: -1L
}
