/*
 * Passes the VOD DAO and a Room query to CountCallable, which does all the counting.
 */
package io.nn.neun;

import androidx.room.RoomSQLiteQuery;
import com.dorvobex.purplesdk.sdkdatabase.VodDao;

/** Runs a COUNT query of the VodModel table. */
public final class VodCountCallable extends CountCallable {
    public VodCountCallable(VodDao dao, RoomSQLiteQuery query) {
        super(dao, query);
    }
}
