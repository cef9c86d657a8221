/*
 * Receives the VOD favorite count and calls addCustomCategoriesWithDefaults with the captured
 * count, it, then false and true.
 */
package com.alletec.player.activities

class VodFavCountRefreshTertiary(
    private val activity: ShowDetailActivity,
    private val count: Long,
) : Function1<Long, Unit> {
    override fun invoke(favCount: Long) {
        activity.addCustomCategoriesWithDefaults(count, favCount, false, true)
    }
}
