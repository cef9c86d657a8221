/*
 * Given a count, asks the series database for its favorite count and, in the callback, forwards
 * both to SeriesFavCountRefreshPrimary.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class SeriesFavCountLoaderPrimary(private val activity: ShowDetailActivity) : Function1<Long, Unit> {
    override fun invoke(count: Long) {
        PurpleSDK.db.series().getFavoriteCount { favCount -> SeriesFavCountRefreshPrimary(activity, count).invoke(favCount) }
    }
}
