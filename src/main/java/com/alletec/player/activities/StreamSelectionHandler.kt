/*
 * Opens the chosen stream. It stops any playing preview, logs a dashboard event to Countly tagged
 * with the current stream type, and then routes to the screen for that type.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.Languages
import io.nn.neun.ActivityNavigator

class StreamSelectionHandler(private val activity: DashboardActivity) :
    (PSStreamType, BaseModel) -> Unit {

    override fun invoke(streamType: PSStreamType, baseModel: BaseModel) {
        onStreamSelected(streamType, baseModel)
    }

    private fun onStreamSelected(streamType: PSStreamType, baseModel: BaseModel) {
        activity.releaseVideoPlayer()
        activity.uiHandler.removeCallbacks(activity.previewRunnable)

        PurpleSDK.countly.recordEvent(
            PSEventName.DASHBOARD.name,
            Languages.currentStreamType().name
        )

        // The route depends on the dashboard's current type, not on the streamType argument, which
        // is only passed through. Live and catchup have their own screens, with catchup given 1,
        // and every other type goes to openOther.
        when (Languages.currentStreamType()) {
            PSStreamType.LIVE -> {
                ActivityNavigator.openLive(activity, streamType, baseModel)
            }

            PSStreamType.CATCHUP -> {
                ActivityNavigator.openCatchup(activity, streamType, baseModel, 1)
            }

            PSStreamType.VOD, PSStreamType.SERIES -> {
                ActivityNavigator.openOther(activity, streamType, baseModel)
            }

            else -> {
                ActivityNavigator.openOther(activity, streamType, baseModel)
            }
        }
    }
}
