/*
 * Gives the app asynchronous access to the SDK database. PSDbAccess hands out one small request
 * object per table group, and each method wraps a DAO call in the async helper. That helper runs
 * the query on dbDispatcher inside sdkScope, with the PSDatabase as receiver, then passes the
 * result to the callback through launchOnMain. All requests share one PSDbRequest, whose
 * connectionId limits most queries to the current playlist. The id is read inside the background
 * block, so it is the playlist that is current when the query runs, not when the method was
 * called.
 */
package com.dorvobex.purplesdk.sdkrequest

import com.dorvobex.purplesdk.sdkcore.dbDispatcher
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkcore.sdkScope
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkdatabase.StreamDao
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import kotlinx.coroutines.launch

// Runs work on the database thread and hands its result to the callback on the main thread.
internal fun <T> PSDbRequest.async(work: PSDatabase.() -> T, callback: (T) -> Unit) {
    // If work throws, launchOnMain is never reached, so the callback is not called for that
    // request.
    sdkScope.launch(dbDispatcher) {
        val result = psDatabase.work()
        launchOnMain { callback(result) }
    }
}

// The database facade behind PurpleSDK.db; every call is asynchronous.
class PSDbAccess(private val request: PSDbRequest) {
    /**
     * Movies and series share PSStreamRequest and differ only in the DAO selector, so every stream
     * query below works for both.
     */
    fun vod() = PSStreamRequest(request) { vodDao() }
    fun series() = PSStreamRequest(request) { seriesDao() }
    fun liveTv() = PSLiveTvRequest(request)
    fun connection() = PSConnectionRequest(request)
    fun history() = PSHistoryRequest(request)
    fun xstreamUserInfo() = PSXstreamUserInfoRequest(request)
}

/**
 * dao is a selector run against the database inside each background block, and its result is not
 * kept, so a rebuilt database is picked up.
 */
open class PSStreamRequest(private val request: PSDbRequest, private val dao: PSDatabase.() -> StreamDao<*>) {
    fun getFavoriteCount(callback: (Long) -> Unit) =
        request.async({ dao().favouriteCount(request.connectionId) }, callback)

    // Total and favourite counts of the current playlist.
    fun searchAndSortCount(callback: (Long, Long) -> Unit) = request.async({
        // The id is read once so both counts use the same playlist. They are still two separate
        // queries, and the Pair is split back into two callback arguments on the main thread.
        val id = request.connectionId
        dao().count(id) to dao().favouriteCount(id)
    }) { callback(it.first, it.second) }

    /**
     * The callback takes no arguments, so whatever updateFavourite returns is dropped.
     */
    fun updateFavourite(id: String, favourite: Boolean, callback: () -> Unit) =
        request.async({ dao().updateFavourite(request.connectionId, id, favourite) }) { callback() }

    // Category rows (category_id, category_name, parental_control = locked) of the current playlist.
    fun getCategories(callback: (List<BaseModel>) -> Unit) =
        request.async({ dao().categories(request.connectionId) }, callback)

    // categoryId: a category id, or "All", "Favorites", "Recently Added"; query: part of the name ("" = any).
    fun getCount(categoryId: String, query: String, callback: (Long) -> Unit) =
        request.async({ dao().count(request.connectionId, categoryId, query) }, callback)

    // Page `page` (1-based) of 300 rows, same filter, in `num` order (Recently Added: newest first).
    fun getPage(categoryId: String, query: String, page: Int, callback: (List<BaseModel>) -> Unit) =
        request.async({ dao().page(request.connectionId, categoryId, query, page) }, callback)

    fun setCategoryLock(categoryId: String, locked: Boolean, callback: () -> Unit) =
        request.async({ dao().setCategoryLock(request.connectionId, categoryId, locked) }) { callback() }
}

/**
 * Gets the same request as its parent plus liveChannelDao as the selector, so the inherited count,
 * page and lock methods act on live channels.
 */
class PSLiveTvRequest(private val request: PSDbRequest) : PSStreamRequest(request, { liveChannelDao() }) {
    fun getTotalFavouriteLiveTvCount(callback: (Long) -> Unit) = getFavoriteCount(callback)

    // Stored programmes of a live channel, by start time.
    fun getEpg(streamId: String, callback: (List<EPGModelDescription>) -> Unit) =
        request.async({ epgDao().byStream(request.connectionId, streamId) }, callback)
}

/**
 * The connection queries take no connection id, so they are not limited to the current playlist.
 */
class PSConnectionRequest(private val request: PSDbRequest) {
    fun getConnections(callback: (List<ConnectionInfoModel>?) -> Unit) =
        request.async({ connectionDao().active() }, callback)

    fun getDeletedConnections(callback: (List<ConnectionInfoModel>?) -> Unit) =
        request.async({ connectionDao().deleted() }, callback)

    fun getLoginTypes(callback: (List<PSLoginType>?) -> Unit) =
        request.async({ connectionDao().loginTypes() }, callback)

    /**
     * Restore and delete only flip the deleted flag through setDeleted; the callback is empty, so
     * the caller gets no signal when the write finishes.
     */
    fun restoreConnection(uid: Long) = request.async({ connectionDao().setDeleted(uid, false) }) {}

    fun deleteConnectionLocal(uid: Long) = request.async({ connectionDao().setDeleted(uid, true) }) {}
}

class PSHistoryRequest(private val request: PSDbRequest) {
    /**
     * The model is inserted as given; unlike the lookup below, no connection id is added.
     */
    fun insert(item: HistoryModel, callback: () -> Unit) =
        request.async({ historyDao().insert(item) }) { callback() }

    fun updateMovieSeriesHistory(uid: Long, currentLength: String, lastWatchAt: String, streamId: String, callback: () -> Unit) =
        request.async({ historyDao().updateMovieSeriesHistory(uid, currentLength, lastWatchAt, streamId) }) { callback() }

    /**
     * Limited to the current playlist; with no current connection the id is -1, so the lookup runs
     * against an id that matches no row.
     */
    fun getHistoryByStreamId(streamId: String, callback: (HistoryModel?) -> Unit) =
        request.async({ historyDao().byStreamId(request.connectionId, streamId) }, callback)
}

class PSXstreamUserInfoRequest(private val request: PSDbRequest) {
    fun getXstreamUserInfo(callback: (XstreamUserInfoModel?) -> Unit) =
        request.async({ xstreamUserInfoDao().byConnection(request.connectionId) }, callback)
}
