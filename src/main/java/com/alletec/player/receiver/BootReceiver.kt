/*
 * Starts the splash screen after the device finishes booting, but only when the stored startup
 * setting allows it; if that setting was never saved, it counts as allowed.
 */
package com.alletec.player.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alletec.player.activities.SplashActivity
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys as PrefKey

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Preferences are set up on each broadcast before the setting below is read.
        AppPreferences.initialize(context)
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            if (AppPreferences.getBooleanData(PrefKey.KEY_SETTINGS_CANBOOTONSTARTUP, true)) {
                val startIntent = Intent(context, SplashActivity::class.java)
                // A broadcast receiver's context has no activity task, so starting an activity
                // from it needs NEW_TASK.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(startIntent)
            }
        }
    }
}
