/*
 * When the Massive client reports the Initialized state, asks the dashboard to initialise its
 * client. Any exception from that call is printed, not thrown.
 */
package com.alletec.player.activities

import com.massive.sdk.MassiveClientListener
import com.massive.sdk.State

class MassiveStateListener(private val activity: DashboardActivity) :
    MassiveClientListener {
    override fun onStateChange(state: State) {
        try {
            if (state == State.Initialized) {
                activity.initMassiveClient()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
