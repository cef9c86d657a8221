/*
 * Receives download progress as a rate and a downloading flag, and copies it into the progress
 * views that the dialog listener stored on the activity.
 */
package com.alletec.player.activities

import android.os.Build

class ApkDownloadProgressCallback(private val activity: DashboardActivity) :
    (Int, Boolean) -> Unit {
    override fun invoke(rate: Int, isDownloading: Boolean) {
        updateDownloadProgress(rate, isDownloading)
    }

    private fun updateDownloadProgress(rate: Int, isDownloading: Boolean) {

        if (isDownloading) {
            activity.progressText?.text = "$rate %"
            // The animated setProgress overload exists only from API 24, so older devices set the
            // value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.progressBar?.setProgress(rate, true)
            } else {
                activity.progressBar?.progress = rate
            }
        } else {
            // A false flag means the download is no longer running, so the dialog is closed.
            activity.loadingDialog?.dismiss()
        }

    }
}
