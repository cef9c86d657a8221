/*
 * Given a count, asks the VOD database for its favorite count and, in the callback, forwards both
 * to VodFavCountRefreshTertiary.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class VodFavCountLoaderTertiary(private val activity: ShowDetailActivity) : Function1<Long, Unit> {
    override fun invoke(count: Long) {
        PurpleSDK.db.vod().getFavoriteCount { favCount -> VodFavCountRefreshTertiary(activity, count).invoke(favCount) }
    }
}
