/*
 * Given a count, asks the series database for its favorite count and, in the callback, forwards
 * both to SeriesFavCountRefreshTertiary.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class SeriesFavCountLoaderTertiary(private val activity: ShowDetailActivity) : Function1<Long, Unit> {
    override fun invoke(count: Long) {
        PurpleSDK.db.series().getFavoriteCount { favCount -> SeriesFavCountRefreshTertiary(activity, count).invoke(favCount) }
    }
}
