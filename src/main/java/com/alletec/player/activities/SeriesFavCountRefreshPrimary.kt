/*
 * Receives the series favorite count and calls addCustomCategoriesWithDefaults with the captured
 * count, that favorite count, and true.
 */
package com.alletec.player.activities

class SeriesFavCountRefreshPrimary(
    private val activity: ShowDetailActivity,
    private val count: Long,
) : Function1<Long, Unit> {
    override fun invoke(favCount: Long) {
        activity.addCustomCategoriesWithDefaults(count, favCount, true)
    }
}
