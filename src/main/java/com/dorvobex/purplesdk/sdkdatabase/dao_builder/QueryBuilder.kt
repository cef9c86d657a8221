/*
 * Builds a pooled RoomSQLiteQuery for SQL with argCount placeholders and binds one Long. For
 * example, acquireQuery(dao, sql, 1, 1, uid) fills the single ? of "... WHERE connectionId = ?".
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.RoomSQLiteQuery

object QueryBuilder {
    // A pooled Room query with one Long bound at bindIndex (bind indexes start at 1).
    @Suppress("UNUSED_PARAMETER")
    fun acquireQuery(dao: Any, sql: String, argCount: Int, bindIndex: Int, value: Long): RoomSQLiteQuery =
        RoomSQLiteQuery.acquire(sql, argCount).apply { bindLong(bindIndex, value) }
}
