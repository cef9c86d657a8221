package com.dorvobex.purplesdk.sdkdatabase

import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType

// Hand-written DAOs (no annotation processor). Calls block: run them off the main thread.
open class PSDao(val db: RoomDatabase) {
    protected fun <T> list(cls: Class<T>, sql: String, vararg args: Any?): List<T> =
        EntityMapper.readAll(db.query(sql, args), cls)

    protected fun long(sql: String, vararg args: Any?): Long =
        db.query(sql, args).use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L }

    protected fun exec(sql: String, vararg args: Any?) =
        db.openHelper.writableDatabase.execSQL(sql, args)

    fun insert(item: Any): Long = db.openHelper.writableDatabase.insert(
        item.javaClass.simpleName, SQLiteDatabase.CONFLICT_REPLACE, EntityMapper.toValues(item)
    )
}

open class StreamDao(db: RoomDatabase, private val table: String, private val idColumn: String) : PSDao(db) {
    fun count(connectionId: Long): Long =
        long("SELECT COUNT(uid) FROM $table WHERE connectionId = ?", connectionId)

    fun favouriteCount(connectionId: Long): Long =
        long("SELECT COUNT(uid) FROM $table WHERE connectionId = ? AND favourite = 1", connectionId)

    fun updateFavourite(connectionId: Long, id: String, favourite: Boolean) =
        exec("UPDATE $table SET favourite = ? WHERE connectionId = ? AND $idColumn = ?", if (favourite) 1 else 0, connectionId, id)
}

class LiveChannelDao(db: RoomDatabase) : StreamDao(db, "LiveChannelModel", "stream_id")

class VodDao(db: RoomDatabase) : StreamDao(db, "VodModel", "stream_id")

class SeriesDao(db: RoomDatabase) : StreamDao(db, "SeriesModel", "series_id")

class ConnectionDao(db: RoomDatabase) : PSDao(db) {
    private val cls = ConnectionInfoModel::class.java

    // The most recently logged-in playlist that is not deleted.
    fun current(): ConnectionInfoModel? =
        list(cls, "SELECT * FROM ConnectionInfoModel WHERE deleted = 0 ORDER BY lastLoginAt DESC LIMIT 1").firstOrNull()

    fun active(): List<ConnectionInfoModel> = list(cls, "SELECT * FROM ConnectionInfoModel WHERE deleted = 0")

    fun deleted(): List<ConnectionInfoModel> = list(cls, "SELECT * FROM ConnectionInfoModel WHERE deleted = 1")

    fun loginTypes(): List<PSLoginType> = active().mapNotNull { it.loginType }.distinct()

    fun setDeleted(uid: Long, deleted: Boolean) =
        exec("UPDATE ConnectionInfoModel SET deleted = ? WHERE uid = ?", if (deleted) 1 else 0, uid)
}

class HistoryDao(db: RoomDatabase) : PSDao(db) {
    fun byStreamId(connectionId: Long, streamId: String): HistoryModel? = list(
        HistoryModel::class.java,
        "SELECT * FROM HistoryModel WHERE connectionId = ? AND stream_id = ? ORDER BY uid DESC LIMIT 1",
        connectionId, streamId
    ).firstOrNull()

    fun updateMovieSeriesHistory(uid: Long, currentLength: String, lastWatchAt: String, streamId: String) = exec(
        "UPDATE HistoryModel SET current_length = ?, last_watch_at = ? WHERE uid = ? AND stream_id = ?",
        currentLength, lastWatchAt, uid, streamId
    )
}

class XstreamUserInfoDao(db: RoomDatabase) : PSDao(db) {
    fun byConnection(connectionId: Long): XstreamUserInfoModel? = list(
        XstreamUserInfoModel::class.java,
        "SELECT * FROM XstreamUserInfoModel WHERE connectionId = ? ORDER BY uid DESC LIMIT 1", connectionId
    ).firstOrNull()
}
