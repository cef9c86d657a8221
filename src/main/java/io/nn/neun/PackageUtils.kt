/*
 * Checks installation by asking PackageManager for the package's info; only NameNotFoundException
 * is read as not installed.
 */
package io.nn.neun

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    fun isPackageInstalled(context: Context, pkg: String): Boolean =
        try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
