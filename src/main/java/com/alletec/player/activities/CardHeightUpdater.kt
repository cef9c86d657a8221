/*
 * When requiredToSetParam is true, saves a card height under a preference key chosen by the
 * current stream type and resizes the recent-channel grid to that height; otherwise the call does
 * nothing.
 */
package com.alletec.player.activities

import android.view.ViewGroup
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.Languages
import io.nn.neun.PrefKeys as DashboardKeys
import io.nn.neun.AppPreferences as Preferences

class CardHeightUpdater(private val requiredToSetParam: Boolean, private val activity: DashboardActivity) :
    (Int) -> Unit {
    override fun invoke(height: Int) {
        setCardHeight(height)
    }

    private fun setCardHeight(height: Int) {
        if (requiredToSetParam) {
            // Live uses the live TV key, while movies and series share the movie key. Any other
            // type saves nothing but still resizes the grid.
            when (Languages.currentStreamType()) {
                PSStreamType.LIVE -> {
                    Preferences.putInt(DashboardKeys.KEY_DASH_LIVE_TV_CARD_HEIGHT, height)
                }
                PSStreamType.VOD, PSStreamType.SERIES -> {
                    Preferences.putInt(DashboardKeys.KEY_DASH_MOVIE_CARD_HEIGHT, height)
                }
                else -> {
                }
            }
            val b = activity.binding
            val layoutParams: ViewGroup.LayoutParams = b.hgvRecentChannel.layoutParams
            layoutParams.height = height
            b.hgvRecentChannel.layoutParams = layoutParams
        }
    }
}
