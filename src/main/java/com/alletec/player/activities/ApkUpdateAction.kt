/*
 * Starts an app update in one of two ways, chosen by the stored app version. When the version
 * passes the check, any existing copy of apkFile is deleted, a progress dialog is created, and an
 * ApkDownloader fetches the APK from the version's URL. The downloader is given the progress,
 * install and no-op callbacks from this package. Otherwise the existing apkFile is handed straight
 * to the system with a view intent for an Android package archive.
 */
package com.alletec.player.activities

import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import io.nn.neun.ActivityNavigator
import io.nn.neun.ApkDownloader
import io.nn.neun.DialogFactory
import java.io.File

class ApkUpdateAction(private val apkFile: File, private val activity: DashboardActivity, private val filename: String) :
    () -> Unit {
    override fun invoke() {
        if (activity.settings.appVersion.version_code > 1 && activity.settings.appVersion.version_name != "1.0") {
            if (apkFile.exists()) {
                apkFile.delete()
            }
            // The dialog listener fills in activity.progressBar and progressText, which
            // ApkDownloadProgressCallback then updates while the download runs.
            activity.loadingDialog = DialogFactory.createDialog(activity, ApkDownloadDialogListener(activity), false)
            activity.apkDownloader = ApkDownloader(
                activity,
                activity.settings.appVersion.version_url_apk,
                filename,
                0,
                ApkDownloadProgressCallback(activity),
                ApkInstallCallback(activity),
                NoOpCallbackFour,
                false
            )
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The file is shared as a content URI under the authority packageName plus
            // ".provider", and read permission is granted to the app that receives the intent.
            val apkUri =
                FileProvider.getUriForFile(activity, activity.packageName + ".provider", apkFile)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                // Both branches start the same intent with the same request code, whether or not
                // this app is currently allowed to request package installs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!activity.packageManager.canRequestPackageInstalls()) {
                        activity.startActivityForResult(intent, activity.settings.requestCode())
                    } else {
                        activity.startActivityForResult(intent, activity.settings.requestCode())

                    }
                } else {
                    activity.startActivityForResult(intent, activity.settings.requestCode())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ActivityNavigator.showToast(activity, "Something went wrong while updating Apk.", Toast.LENGTH_SHORT)
            }
        }
    }
}
