/*
 * Given a count, asks the series database for its favorite count and, from the callback, passes
 * both values to SeriesFavCountRefreshSecondary.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class SeriesFavCountLoaderSecondary(private val activity: ShowDetailActivity) : Function1<Long, Unit> {
    override fun invoke(count: Long) {
        PurpleSDK.db.series().getFavoriteCount { favCount -> SeriesFavCountRefreshSecondary(activity, count).invoke(favCount) }
    }
}
