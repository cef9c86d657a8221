package io.nn.neun;

import android.database.Cursor;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import com.dorvobex.purplesdk.sdkdatabase.LiveChannelDao;
import java.util.concurrent.Callable;

/** Runs a COUNT query of the LiveChannelModel table; 0 when there is no row or the value is null. */
public final class LiveChannelCountCallable implements Callable<Long> {
    private final LiveChannelDao dao;
    private final RoomSQLiteQuery query;

    public LiveChannelCountCallable(LiveChannelDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Long call() throws Exception {
        Cursor cursor = DBUtil.query(dao.getDb(), query, false, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
