/*
 * Receives the VOD favorite count and calls addCustomCategoriesWithDefaults with the captured
 * count and it, defaulting other arguments.
 */
package com.alletec.player.activities

class VodFavCountRefreshSecondary(
    private val activity: ShowDetailActivity,
    private val count: Long,
) : Function1<Long, Unit> {
    override fun invoke(favCount: Long) {
        activity.addCustomCategoriesWithDefaults(count, favCount)
    }
}
