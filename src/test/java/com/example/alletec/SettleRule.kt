/*
 * After each test, polls the main looper every 20 ms for up to 3 s and runs whatever is queued. It
 * stops once the looper has been idle on five checks in a row, about 100 ms of quiet, and any task
 * that arrives resets that count.
 */
package com.example.alletec

import android.os.Looper
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/**
 * Lets the background work a test started (SDK database and network calls) hand its results to the
 * main thread before Robolectric tears the test down; otherwise a late result lands in the next test.
 */
class SettleRule : TestWatcher() {
    override fun finished(description: Description) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 3000
        var quiet = 0
        while (quiet < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            if (looper.isIdle) quiet++ else { quiet = 0; looper.idle() }
        }
    }
}
