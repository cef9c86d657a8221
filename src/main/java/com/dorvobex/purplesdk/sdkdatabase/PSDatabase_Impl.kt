/*
 * Supplies the open helper and invalidation tracker that PSDatabase needs. createOpenHelper wraps
 * a RoomOpenHelper whose delegate creates the tables from EntityMapper's SQL and drops them by
 * name. When the database opens, the delegate keeps the database handle and starts invalidation
 * tracking. clearAllTables empties every table in TABLES inside one transaction.
 */
package com.dorvobex.purplesdk.sdkdatabase

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

// Hand-written in place of the class Room's annotation processor would generate
// (Room.databaseBuilder looks it up by this name).
class PSDatabase_Impl : PSDatabase() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate carries VERSION. The same IDENTITY_HASH is passed as both the identity hash
        // and the legacy hash.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(VERSION) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Each statement is CREATE TABLE IF NOT EXISTS, so tables that already exist are
                // left as they are.
                ENTITIES.forEach { db.execSQL(EntityMapper.createSql(it)) }
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                // mDatabase is set before the tracker is initialized, so the tracker is set up on
                // the connection just opened.
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        // Builds the SQLite helper from the config's factory, using the config's database name and
        // the callback above.
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), *TABLES.toTypedArray())

    override fun clearAllTables() {
        // Room's check throws when this is called on the main thread.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // All deletes run in one transaction. If one throws, endTransaction in the finally
            // block runs without setTransactionSuccessful having been called, so nothing is
            // committed.
            beginTransaction()
            TABLES.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        const val IDENTITY_HASH = "purplesdk-schema-1"
    }
}
