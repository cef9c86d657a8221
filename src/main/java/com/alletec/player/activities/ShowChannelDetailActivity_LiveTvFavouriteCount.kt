/*
 * Last step of the live TV count chain: it sends the stored total and the favourite count to
 * updateCount with isLiveTv set.
 */
package com.alletec.player.activities

class ShowChannelDetailActivity_LiveTvFavouriteCount(
    private val activity: ShowChannelDetailActivity,
    private val count : Long

) :
    Function1<Long, Unit> {
    override fun invoke(favouriteCount: Long) {
        activity.updateCount(count,favouriteCount, isLiveTv = true)
    }
}
