/*
 * Data-access classes over Room's database, written with plain SQL. PSDao offers query, exec and
 * insert helpers and maps rows with EntityMapper; insert names the table after the entity's simple
 * class name. StreamDao adds per-type listing for live, movie and series rows: paging with
 * category filters and search, and keeping favourites and parental locks across a content refresh.
 * ConnectionDao tracks playlists with soft deletion, and the remaining DAOs read history, account
 * info, EPG and a JSON cache, all keyed by connectionId.
 */
package com.dorvobex.purplesdk.sdkdatabase

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.MediaInfoCacheModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType

// Hand-written DAOs (no annotation processor). Calls block: run them off the main thread.
open class PSDao(val db: RoomDatabase) {
    protected fun <T> list(cls: Class<T>, sql: String, vararg args: Any?): List<T> =
        EntityMapper.readAll(db.query(sql, args), cls)

    protected fun long(sql: String, vararg args: Any?): Long =
        db.query(sql, args).use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L }

    protected fun exec(sql: String, vararg args: Any?) =
        db.openHelper.writableDatabase.execSQL(sql, args)

    protected fun strings(sql: String, vararg args: Any?): Set<String> =
        db.query(sql, args).use { c -> HashSet<String>().apply { while (c.moveToNext()) c.getString(0)?.let { add(it) } } }

    /**
     * The table is the item's simple class name; for example, a CategoryModel goes into the
     * CategoryModel table.
     */
    fun insert(item: Any): Long = insert(item.javaClass.simpleName, EntityMapper.toValues(item))

    protected fun insert(table: String, values: ContentValues): Long =
        db.openHelper.writableDatabase.insert(table, SQLiteDatabase.CONFLICT_REPLACE, values)

    // Replaces the rows of a connection-owned table with items (in one transaction).
    fun replace(table: String, connectionId: Long, items: List<Any>) = db.runInTransaction {
        exec("DELETE FROM $table WHERE connectionId = ?", connectionId)
        // connectionId is set after mapping, overriding any value the item carried.
        items.forEach { insert(table, EntityMapper.toValues(it).apply { put("connectionId", connectionId) }) }
    }
}

open class StreamDao<T : BaseModel>(
    db: RoomDatabase, private val table: String, private val idColumn: String,
    private val cls: Class<T>, private val type: PSStreamType
) : PSDao(db) {
    fun count(connectionId: Long): Long =
        long("SELECT COUNT(uid) FROM $table WHERE connectionId = ?", connectionId)

    fun favouriteCount(connectionId: Long): Long =
        long("SELECT COUNT(uid) FROM $table WHERE connectionId = ? AND favourite = 1", connectionId)

    fun updateFavourite(connectionId: Long, id: String, favourite: Boolean) =
        exec("UPDATE $table SET favourite = ? WHERE connectionId = ? AND $idColumn = ?", if (favourite) 1 else 0, connectionId, id)

    // Category rows (category_id, category_name, parental_control) in the provider's order.
    fun categories(connectionId: Long): List<T> = list(
        cls, "SELECT category_id, category_name, parental_control FROM CategoryModel WHERE connectionId = ? AND stream_type = ? ORDER BY uid",
        connectionId, type.name
    )

    // categoryId: a category, or "All", "Favorites", "Recently Added" (newest RECENT by `added`).
    private fun filter(connectionId: Long, categoryId: String, query: String): Pair<String, Array<Any?>> {
        // The args grow alongside the SQL, so their order always matches the placeholders.
        val args = arrayListOf<Any?>(connectionId)
        var sql = "FROM $table WHERE connectionId = ?"
        when (categoryId) {
            // ALL and RECENTLY_ADDED add no condition; recency comes only from the ordering and
            // limit in page.
            ALL, RECENTLY_ADDED -> {}
            FAVORITES -> sql += " AND favourite = 1"
            else -> { sql += " AND category_id = ?"; args += categoryId }
        }
        // A substring match; SQLite's LIKE ignores ASCII case, and % or _ in query act as
        // wildcards.
        if (query.isNotEmpty()) { sql += " AND name LIKE ?"; args += "%$query%" }
        return sql to args.toTypedArray()
    }

    fun count(connectionId: Long, categoryId: String, query: String): Long {
        val (from, args) = filter(connectionId, categoryId, query)
        val n = long("SELECT COUNT(uid) $from", *args)
        // Example: 120 matching rows count as 50 under "Recently Added".
        return if (categoryId == RECENTLY_ADDED) minOf(n, RECENT.toLong()) else n
    }

    // Page `page` (1-based) of PAGE_SIZE rows.
    fun page(connectionId: Long, categoryId: String, query: String, page: Int): List<T> {
        val (from, args) = filter(connectionId, categoryId, query)
        // A page of 0 or below is read as page 1.
        val offset = (page - 1).coerceAtLeast(0) * PAGE_SIZE
        val recent = categoryId == RECENTLY_ADDED
        // Example for Recently Added: page 1 gives offset 0 and limit 50, while page 2 gives
        // offset 300 and limit 0, so it is empty. For other categories, page 2 reads rows 301 to
        // 600.
        val limit = if (recent) (RECENT - offset).coerceAtLeast(0) else PAGE_SIZE
        // added is cast so the stored value sorts as a number, newest first, with uid breaking
        // ties.
        val order = if (recent) "CAST(added AS INTEGER) DESC, uid DESC" else "num, uid"
        // limit and offset follow the filter's args, matching the placeholder order.
        return list(cls, "SELECT * $from ORDER BY $order LIMIT ? OFFSET ?", *args, limit, offset)
    }

    // Locks/unlocks a category and its rows.
    fun setCategoryLock(connectionId: Long, categoryId: String, locked: Boolean) = db.runInTransaction {
        // Both updates share one transaction, so a category and its rows never disagree about the
        // lock.
        val v = if (locked) 1 else 0
        exec("UPDATE CategoryModel SET parental_control = ? WHERE connectionId = ? AND stream_type = ? AND category_id = ?", v, connectionId, type.name, categoryId)
        exec("UPDATE $table SET parental_control = ? WHERE connectionId = ? AND category_id = ?", v, connectionId, categoryId)
    }

    // Replaces the connection's categories and rows of this type; favourites and locks carry over.
    fun replace(connectionId: Long, categories: List<CategoryModel>, items: List<T>) = db.runInTransaction {
        // Read before the deletes below, which remove the rows these sets come from.
        val favourites = strings("SELECT $idColumn FROM $table WHERE connectionId = ? AND favourite = 1", connectionId)
        val locked = strings(
            "SELECT category_id FROM CategoryModel WHERE connectionId = ? AND stream_type = ? AND parental_control = 1", connectionId, type.name
        )
        exec("DELETE FROM CategoryModel WHERE connectionId = ? AND stream_type = ?", connectionId, type.name)
        exec("DELETE FROM $table WHERE connectionId = ?", connectionId)
        // Used to fill category_name on rows that arrive without one.
        val names = categories.associate { it.category_id to it.category_name }
        for (c in categories) {
            // uid is cleared so the old key is not reused, each category is tied to this
            // connection and type, and its lock is restored by category_id.
            c.uid = 0; c.connectionId = connectionId; c.stream_type = type; c.parental_control = c.category_id in locked
            insert(c)
        }
        for (item in items) insert(table, EntityMapper.toValues(item).apply {
            // Favourite and lock flags are always rewritten from the saved sets, replacing
            // whatever the item carried.
            val category = getAsString("category_id")
            put("connectionId", connectionId)
            if (getAsString("category_name") == null) put("category_name", names[category])
            put("favourite", if (getAsString(idColumn) in favourites) 1 else 0)
            put("parental_control", if (category in locked) 1 else 0)
        })
    }

    companion object {
        const val ALL = "All"
        const val FAVORITES = "Favorites"
        const val RECENTLY_ADDED = "Recently Added"
        const val PAGE_SIZE = 300
        const val RECENT = 50
    }
}

class LiveChannelDao(db: RoomDatabase) : StreamDao<LiveChannelModel>(db, "LiveChannelModel", "stream_id", LiveChannelModel::class.java, PSStreamType.LIVE)

class VodDao(db: RoomDatabase) : StreamDao<VodModel>(db, "VodModel", "stream_id", VodModel::class.java, PSStreamType.VOD)

/**
 * Series rows are keyed by series_id rather than stream_id.
 */
class SeriesDao(db: RoomDatabase) : StreamDao<SeriesModel>(db, "SeriesModel", "series_id", SeriesModel::class.java, PSStreamType.SERIES)

class ConnectionDao(db: RoomDatabase) : PSDao(db) {
    private val cls = ConnectionInfoModel::class.java

    // The most recently logged-in playlist that is not deleted.
    fun current(): ConnectionInfoModel? =
        list(cls, "SELECT * FROM ConnectionInfoModel WHERE deleted = 0 ORDER BY lastLoginAt DESC LIMIT 1").firstOrNull()

    fun active(): List<ConnectionInfoModel> = list(cls, "SELECT * FROM ConnectionInfoModel WHERE deleted = 0")

    /**
     * Soft-deleted playlists; their rows stay in the table.
     */
    fun deleted(): List<ConnectionInfoModel> = list(cls, "SELECT * FROM ConnectionInfoModel WHERE deleted = 1")

    fun byUid(uid: Long): ConnectionInfoModel? = list(cls, "SELECT * FROM ConnectionInfoModel WHERE uid = ?", uid).firstOrNull()

    // The stored playlist of this login type, server and user (deleted or not).
    fun find(loginType: PSLoginType?, domainUrl: String, username: String?): ConnectionInfoModel? = list(
        cls, "SELECT * FROM ConnectionInfoModel WHERE loginType IS ? AND domainUrl = ? AND username IS ? ORDER BY uid LIMIT 1",
        loginType?.name, domainUrl, username
    ).firstOrNull()

    /**
     * Login types of the undeleted playlists, with null types dropped and each type listed once.
     */
    fun loginTypes(): List<PSLoginType> = active().mapNotNull { it.loginType }.distinct()

    /**
     * Only the flag changes, so the playlist's content stays, and connect clears the flag on the
     * next login.
     */
    fun setDeleted(uid: Long, deleted: Boolean) =
        exec("UPDATE ConnectionInfoModel SET deleted = ? WHERE uid = ?", if (deleted) 1 else 0, uid)
}

class HistoryDao(db: RoomDatabase) : PSDao(db) {
    /**
     * The newest entry by uid when several exist for the stream.
     */
    fun byStreamId(connectionId: Long, streamId: String): HistoryModel? = list(
        HistoryModel::class.java,
        "SELECT * FROM HistoryModel WHERE connectionId = ? AND stream_id = ? ORDER BY uid DESC LIMIT 1",
        connectionId, streamId
    ).firstOrNull()

    /**
     * Matches both uid and stream_id, so a uid that belongs to another stream changes nothing.
     */
    fun updateMovieSeriesHistory(uid: Long, currentLength: String, lastWatchAt: String, streamId: String) = exec(
        "UPDATE HistoryModel SET current_length = ?, last_watch_at = ? WHERE uid = ? AND stream_id = ?",
        currentLength, lastWatchAt, uid, streamId
    )
}

class XstreamUserInfoDao(db: RoomDatabase) : PSDao(db) {
    /**
     * The newest account-info row of the connection.
     */
    fun byConnection(connectionId: Long): XstreamUserInfoModel? = list(
        XstreamUserInfoModel::class.java,
        "SELECT * FROM XstreamUserInfoModel WHERE connectionId = ? ORDER BY uid DESC LIMIT 1", connectionId
    ).firstOrNull()
}

class EpgDao(db: RoomDatabase) : PSDao(db) {
    /**
     * Programmes in ascending start_time order.
     */
    fun byStream(connectionId: Long, streamId: String): List<EPGModelDescription> = list(
        EPGModelDescription::class.java,
        "SELECT * FROM EPGModelDescription WHERE connectionId = ? AND stream_id = ? ORDER BY start_time", connectionId, streamId
    )
}

class MediaInfoCacheDao(db: RoomDatabase) : PSDao(db) {
    /**
     * The cached JSON string, or null when nothing is cached.
     */
    fun get(connectionId: Long, kind: String, mediaId: String): String? = list(
        MediaInfoCacheModel::class.java,
        "SELECT * FROM MediaInfoCacheModel WHERE connectionId = ? AND kind = ? AND media_id = ?", connectionId, kind, mediaId
    ).firstOrNull()?.json

    /**
     * The delete and insert share one transaction, so there is at most one cache row per
     * connection, kind and media id.
     */
    fun put(connectionId: Long, kind: String, mediaId: String, json: String) = db.runInTransaction {
        exec("DELETE FROM MediaInfoCacheModel WHERE connectionId = ? AND kind = ? AND media_id = ?", connectionId, kind, mediaId)
        insert(MediaInfoCacheModel().also { it.connectionId = connectionId; it.kind = kind; it.media_id = mediaId; it.json = json })
    }
}
