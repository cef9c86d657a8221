/*
 * Last step of the channel count chain: it sends the stored total and the favourite count to
 * updateCount with no extra flags.
 */
package com.alletec.player.activities

class ShowChannelDetailActivity_ChannelFavouriteCount(private val activity: ShowChannelDetailActivity, private val count : Long) :
        Function1<Long, Unit> {
        override fun invoke(favouriteCount: Long) {
            activity.updateCount(count,favouriteCount)
        }
}
