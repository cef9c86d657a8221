/*
 * Passes a SeriesDao and a prepared Room query unchanged to CountCallable, narrowing only the DAO
 * type.
 */
package io.nn.neun;

import androidx.room.RoomSQLiteQuery;
import com.dorvobex.purplesdk.sdkdatabase.SeriesDao;

/** Runs a COUNT query of the SeriesModel table. */
public final class SeriesCountCallable extends CountCallable {
    public SeriesCountCallable(SeriesDao dao, RoomSQLiteQuery query) {
        super(dao, query);
    }
}
