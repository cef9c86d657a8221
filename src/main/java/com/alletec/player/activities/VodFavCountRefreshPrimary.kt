/*
 * Receives the VOD favorite count and calls addCustomCategoriesWithDefaults with the captured
 * count, it, and true.
 */
package com.alletec.player.activities

class VodFavCountRefreshPrimary(
    private val activity: ShowDetailActivity,
    private val count: Long,
) : Function1<Long, Unit> {
    override fun invoke(favCount: Long) {
        activity.addCustomCategoriesWithDefaults(count, favCount, true)
    }
}
