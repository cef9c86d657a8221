/*
 * Given a count, asks the VOD database for its favorite count and, in the callback, forwards both
 * to VodFavCountRefreshPrimary.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class VodFavCountLoaderPrimary(private val activity: ShowDetailActivity) : Function1<Long, Unit> {
    override fun invoke(count: Long) {
        PurpleSDK.db.vod().getFavoriteCount { favCount -> VodFavCountRefreshPrimary(activity, count).invoke(favCount) }
    }
}
