/*
 * Builds a suspend block that, when run in a coroutine scope, counts the stored streams of one
 * type that belong to the current connection. LIVE, VOD and SERIES each query their own DAO
 * through Room's coroutine execute, filtered by the connection uid. Any other type yields 0
 * without touching the database. The count is always delivered to the callback through
 * launchOnMain.
 */
package com.dorvobex.purplesdk.sdkrequest

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.QueryBuilder
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.LiveChannelCountCallable
import io.nn.neun.SeriesCountCallable
import io.nn.neun.VodCountCallable
import kotlinx.coroutines.CoroutineScope

// Block that counts the streams of the given type for the current connection
// and hands the count to the callback on the main thread.
fun getStreamCount(
    streamType: PSStreamType,
    request: PSDbRequest,
    callback: (Long) -> Unit
): suspend CoroutineScope.() -> Unit = {
    val result = when (streamType) {
        // The live count query is built through QueryBuilder with the connection uid, while VOD
        // and SERIES bind it by hand.
        PSStreamType.LIVE -> {
            val dao = request.psDatabase.liveChannelDao()
            val uid = request.psData.connection.uid
            val query = QueryBuilder.acquireQuery(
                dao,
                "SELECT COUNT(uid) From LiveChannelModel where connectionId = ?",
                1,
                1,
                uid
            )
            val signal = createCancellationSignal()
            // The query runs outside a transaction, with a cancellation signal tied to the calling
            // coroutine.
            CoroutinesRoom.execute(dao.db, false, signal, LiveChannelCountCallable(dao, query))
        }
        PSStreamType.VOD -> {
            val dao = request.psDatabase.vodDao()
            val uid = request.psData.connection.uid
            val query = RoomSQLiteQuery.acquire("SELECT COUNT(uid) From VodModel where connectionId = ?", 1)
            // Room bind indexes start at 1, so this fills the single "?" placeholder with the
            // connection uid.
            query.bindLong(1, uid)
            val signal = createCancellationSignal()
            CoroutinesRoom.execute(dao.db, false, signal, VodCountCallable(dao, query))
        }
        PSStreamType.SERIES -> {
            val dao = request.psDatabase.seriesDao()
            val uid = request.psData.connection.uid
            val query = RoomSQLiteQuery.acquire("SELECT COUNT(uid) From SeriesModel where connectionId = ?", 1)
            query.bindLong(1, uid)
            val signal = createCancellationSignal()
            CoroutinesRoom.execute(dao.db, false, signal, SeriesCountCallable(dao, query))
        }
        else -> 0L
    }
    launchOnMain {
        // The callback runs on the main thread even when the count is 0 because the type was not
        // handled.
        callback(result)
    }
}
