/*
 * Last step of the VOD count chain: it sends the stored total and the favourite count to
 * updateCount with isFavourite set.
 */
package com.alletec.player.activities

class ShowChannelDetailActivity_VodFavouriteCount(private val activity: ShowChannelDetailActivity, private val count: Long  ) :
    Function1<Long, Unit> {
    override fun invoke(favouriteCount: Long) {
        activity.updateCount(count,favouriteCount,isFavourite = true)
    }
}
