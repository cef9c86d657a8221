/*
 * Runs after the update APK finishes downloading and asks the system installer to install it,
 * passing the file through the app's FileProvider with read permission.
 */
package com.alletec.player.activities

import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.alletec.player.utils.AppData
import java.io.File

class ApkInstallCallback(private val activity: DashboardActivity) : (File) -> Unit {
    override fun invoke(fileLocation: File) {
        installDownloadedApk(fileLocation)
    }

    private fun installDownloadedApk(fileLocation: File) {
        // This install path runs only when the stored version code is above 1 and the version name
        // is not 1.0, which is the same test ApkUpdateAction uses before starting the downloader.
        if (activity.settings.appVersion.version_code > 1 && activity.settings.appVersion.version_name != "1.0") {
            try {
                val fileUri = FileProvider.getUriForFile(
                    activity, activity.packageName + ".provider", fileLocation
                )
                val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                installIntent.data = fileUri
                installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                activity.startActivityForResult(installIntent, AppData.getInstance().requestCode())
            } catch (e: Exception) {
                Toast.makeText(
                    activity, "Something went wrong while updating Apk.", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
