/*
 * Takes a total count, asks the live TV database for its favourite count, and passes both on so
 * the activity can update.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class ShowChannelDetailActivity_ChannelCount(private val activity: ShowChannelDetailActivity) :
    Function1<Long, Unit> {
    override fun invoke(totalCount: Long) {
        PurpleSDK.db.liveTv().getTotalFavouriteLiveTvCount(ShowChannelDetailActivity_ChannelFavouriteCount(activity,totalCount))
    }
}
