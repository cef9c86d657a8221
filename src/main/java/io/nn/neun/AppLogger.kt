/*
 * Thin wrappers over Log.d. log always uses the tag "AppLogger"; d uses the caller's tag.
 */
package io.nn.neun

import android.util.Log

// Debug log wrapper (also imported as AppLog).
object AppLogger {
    private const val TAG = "AppLogger"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
