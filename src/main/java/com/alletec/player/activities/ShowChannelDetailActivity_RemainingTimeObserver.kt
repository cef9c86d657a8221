package com.alletec.player.activities

import android.text.format.DateUtils
import android.view.View
import io.nn.neun.AppLogger
import io.nn.neun.StringSanitizer
import io.reactivex.rxjava3.functions.Consumer

/**
 * Handles each timer tick for the current programme. It recomputes the time left and shows it when
 * the remaining-time group is visible. It then advances the progress bar from the programme start
 * and calls onRemainingTimeUp once the time left goes negative.
 */
class ShowChannelDetailActivity_RemainingTimeObserver(private val remainingTime: Long, private val activity : ShowChannelDetailActivity ) : Consumer<Any> {
    override fun accept(tick: Any) {
        val ticks = (tick as Number).toLong()
        // Tick 0 subtracts one minute and tick n subtracts n+1 minutes. For example, remainingTime
        // 300000 ms at tick 2 gives 300000 - 180000 = 120000.
        val remain=
            remainingTime - if (ticks == 0L) DateUtils.MINUTE_IN_MILLIS else DateUtils.MINUTE_IN_MILLIS * (1 + ticks)
        val time =
            "~ %s".format(StringSanitizer.formatDuration(remain))
        if (activity.binding.groupRemainingProgramme.visibility == View.VISIBLE) {
            activity.binding.txtRemainingTime.text =
                StringSanitizer.sanitize(time)
        }
        // Progress is the milliseconds elapsed since start_time, cut to Int.
        ShowChannelDetailActivity.currentProgramme.getCurrent()?.let { epgProgrammeModel ->
            activity.binding.progressProgramme.progress =
                (System.currentTimeMillis() - epgProgrammeModel.start_time).toInt()
        }
        // This is checked on every tick, so it runs again on later ticks while remain stays
        // negative.
        if (remain < 0) {
            activity.onRemainingTimeUp()
        }
        AppLogger.d(activity.TAG, "setRemainingTimeObserver update time it=$ticks   remain=$remain  remainingTime=$remainingTime   time=$time")

    }
}
