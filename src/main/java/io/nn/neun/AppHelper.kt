/*
 * Holds one shared AppHelper, created on the first get and reused after that.
 */
package io.nn.neun

// Helper shared by the app's fragments.
class AppHelper

object AppHelperProvider {
    private val helper by lazy { AppHelper() }

    fun get(): AppHelper = helper
}
