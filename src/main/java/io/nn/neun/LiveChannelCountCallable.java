/*
 * Hands a LiveChannelDao and a prepared Room query straight to CountCallable; the subclass only
 * narrows the DAO type.
 */
package io.nn.neun;

import androidx.room.RoomSQLiteQuery;
import com.dorvobex.purplesdk.sdkdatabase.LiveChannelDao;

/** Runs a COUNT query of the LiveChannelModel table. */
public final class LiveChannelCountCallable extends CountCallable {
    public LiveChannelCountCallable(LiveChannelDao dao, RoomSQLiteQuery query) {
        super(dao, query);
    }
}
