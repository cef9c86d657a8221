package com.alletec.player.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper

class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        println("APP_UPDATE crash exception :: $intent")
        intent?.let {
            // Int.MIN_VALUE stands for an intent with no status extra (-1 would be
            // STATUS_PENDING_USER_ACTION); it falls to the else branch and is only logged.
            when (val extra = it.getIntExtra(PackageInstaller.EXTRA_STATUS, Int.MIN_VALUE)) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    // The installer is waiting for the user to confirm; its confirmation intent is
                    // launched from a receiver context, hence the new-task flag.
                    val confirmIntent = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                    context?.startActivity(confirmIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }

                PackageInstaller.STATUS_SUCCESS -> {
                    // Success only plays a short acknowledgement tone on the notification stream
                    // at full volume; the generator is released once the tone is over.
                    val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
                    tone.startTone(ToneGenerator.TONE_PROP_ACK)
                    Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 1000)
                }

                else -> {
                    println("APP_UPDATE crash exception :: received $extra and ${it.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                }
            }
        }
    }
}
