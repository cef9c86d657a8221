/*
 * Takes a total count, fetches the live TV favourite count, and passes both to the live TV
 * variant, which sets isLiveTv.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class ShowChannelDetailActivity_LiveTvCount(private val activity: ShowChannelDetailActivity) :
    Function1<Long, Unit> {
    override fun invoke(totalCount: Long) {
        PurpleSDK.db.liveTv().getTotalFavouriteLiveTvCount(ShowChannelDetailActivity_LiveTvFavouriteCount(activity,totalCount))
    }
}
