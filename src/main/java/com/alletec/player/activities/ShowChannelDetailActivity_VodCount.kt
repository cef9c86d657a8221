/*
 * Takes a total count, asks the VOD database for its favourite count, and forwards both to the VOD
 * variant, which sets isFavourite.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class ShowChannelDetailActivity_VodCount(private val activity: ShowChannelDetailActivity) :
    Function1<Long, Unit> {
    override fun invoke(totalCount: Long) {
        PurpleSDK.db.vod().getFavoriteCount { favouriteCount ->
            ShowChannelDetailActivity_VodFavouriteCount(activity, totalCount).invoke(favouriteCount)
        }
    }
}
