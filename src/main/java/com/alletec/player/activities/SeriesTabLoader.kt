/*
 * A callback that switches the dashboard to series by calling loadStreamType with SERIES.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdknums.PSStreamType

class SeriesTabLoader(private val activity: DashboardActivity) : () -> Unit {
    override fun invoke() {
        activity.loadStreamType(PSStreamType.SERIES)
    }
}
