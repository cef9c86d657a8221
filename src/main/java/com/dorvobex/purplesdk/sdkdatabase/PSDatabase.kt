/*
 * Gives access to one DAO per content area, each created on first request and then reused, all
 * sharing this database instance. ENTITIES lists the entity classes whose tables are created.
 * TABLES lists the table names derived from them, which the invalidation tracker, table drops and
 * clearAllTables use. A new entity needs only its class added to ENTITIES; its table then takes
 * the class's simple name.
 */
package com.dorvobex.purplesdk.sdkdatabase

import androidx.room.RoomDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.MediaInfoCacheModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel

// The SDK's Room database. No annotation processor runs, so PSDatabase_Impl is hand-written and
// the tables come from the entity classes (EntityMapper).
abstract class PSDatabase : RoomDatabase() {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build a single DAO
     * per database.
     */
    private val liveChannel by lazy { LiveChannelDao(this) }
    private val vod by lazy { VodDao(this) }
    private val series by lazy { SeriesDao(this) }
    private val connection by lazy { ConnectionDao(this) }
    private val history by lazy { HistoryDao(this) }
    private val xstreamUserInfo by lazy { XstreamUserInfoDao(this) }
    private val epg by lazy { EpgDao(this) }
    private val mediaInfoCache by lazy { MediaInfoCacheDao(this) }

    fun liveChannelDao(): LiveChannelDao = liveChannel
    fun vodDao(): VodDao = vod
    fun seriesDao(): SeriesDao = series
    fun connectionDao(): ConnectionDao = connection
    fun historyDao(): HistoryDao = history
    fun xstreamUserInfoDao(): XstreamUserInfoDao = xstreamUserInfo
    fun epgDao(): EpgDao = epg
    fun mediaInfoCacheDao(): MediaInfoCacheDao = mediaInfoCache

    companion object {
        const val NAME = "purple_sdk.db"
        /**
         * This is the schema version handed to the RoomOpenHelper delegate in PSDatabase_Impl.
         */
        const val VERSION = 1
        /**
         * createAllTables creates the tables in this order.
         */
        val ENTITIES: List<Class<*>> = listOf(
            ConnectionInfoModel::class.java, LiveChannelModel::class.java, VodModel::class.java,
            SeriesModel::class.java, HistoryModel::class.java, EPGModelDescription::class.java,
            XstreamUserInfoModel::class.java, CategoryModel::class.java, MediaInfoCacheModel::class.java
        )
        // Read by createInvalidationTracker, which RoomDatabase's constructor calls.
        val TABLES: List<String> = ENTITIES.map { it.simpleName }
    }
}
