/*
 * Fixed build flags and a TV check. The login, layout and branding switches here return constants,
 * so code that tests them always takes the same branch.
 */
package io.nn.neun

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import com.alletec.player.utils.MyApplication

// Build-time constants of this app.
object BuildConfig {
    const val DEBUG = false
    const val BASIC_BUILD = false
    const val AD_CONSENT = false
}

// Build flavour flags.
object AppFlags {
    @JvmStatic
    fun isBasicBuild(): Boolean = BuildConfig.BASIC_BUILD

    @JvmStatic
    fun isDebugBuild(): Boolean = BuildConfig.DEBUG
}

// The built-in brand (basic build): bundled intro video and agreement screen, no remote logos.
fun isBuiltInBranding(): Boolean = AppFlags.isBasicBuild()

// The user picks the dashboard layout on the theme chooser instead of taking the config default.
fun isUserLayoutSelection(): Boolean = true

// Login flow of this build: direct login off, so the code-mode configuration picks the login screen.
object AppMode {
    fun isDirectLogin(): Boolean = false
}

object LoginConfig {
    // Whether the activation-code screen may be skipped.
    fun isSkipEnabled(): Boolean = false
}

object DeviceUtils {
    // True on a TV (television UI mode or leanback feature).
    @JvmStatic
    fun isTvDevice(context: Context): Boolean {
        val ui = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Either signal is enough: television UI mode or the leanback system feature. If the
        // UiModeManager is null, only the feature check counts.
        return ui?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /**
     * False when MyApplication.getInstance returns null.
     */
    val isTv: Boolean
        get() = MyApplication.getInstance()?.let { isTvDevice(it) } ?: false
}
