/*
 * Runs a prepared Room query and reads the first column of the first row as a Long, for callers
 * that expect a Callable. The cursor is closed and the query released in finally, so an instance
 * can run only once.
 */
package io.nn.neun;

import android.database.Cursor;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import com.dorvobex.purplesdk.sdkdatabase.PSDao;
import java.util.concurrent.Callable;

/** Runs a COUNT query on a DAO's database; 0 when there is no row or the value is null. */
public class CountCallable implements Callable<Long> {
    private final PSDao dao;
    private final RoomSQLiteQuery query;

    public CountCallable(PSDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Long call() throws Exception {
        Cursor cursor = DBUtil.query(dao.getDb(), query, false, null);
        try {
            // Example: a COUNT of 42 returns 42; an empty cursor or a NULL value returns 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
