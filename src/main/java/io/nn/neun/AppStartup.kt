/*
 * Sets up the preferences store with the application context before any read.
 */
package io.nn.neun

import android.content.Context

// One-time start-up work run from Application.onCreate.
object AppStartup {
    fun initialize(context: Context) {
        AppPreferences.initialize(context)
    }
}
