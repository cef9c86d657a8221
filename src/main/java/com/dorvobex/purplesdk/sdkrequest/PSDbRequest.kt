/*
 * Holds what every database request needs: the current playlist and config in PSData, and a
 * PSDatabase supplier that PSDbRequest calls on each access.
 */
package com.dorvobex.purplesdk.sdkrequest

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

// State the SDK works on: the current playlist and the last loaded config.
class PSData {
    /**
     * Volatile so that a value written on one thread is seen by queries that read it on the
     * database thread.
     */
    @Volatile
    var current: ConnectionInfoModel? = null

    @Volatile
    var config: ConfigModel? = null

    /**
     * Throws IllegalStateException when no playlist is set, whereas connectionId falls back to -1.
     */
    val connection: ConnectionInfoModel
        get() = checkNotNull(current) { "No current connection" }
}

// Request context of the database calls: the database and the SDK state.
// The database is looked up on each use, so a request outlives a rebuilt database.
class PSDbRequest(private val database: () -> PSDatabase, val psData: PSData) {
    val psDatabase: PSDatabase get() = database()
    // uid of the current connection; -1 matches no row.
    val connectionId: Long get() = psData.current?.uid ?: -1L
}
