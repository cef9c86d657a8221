/*
 * Stores the download dialog's progress bar and label on the dashboard activity when the dialog is
 * built, and clears the activity's dialog reference when the dialog closes.
 */
package com.alletec.player.activities

import android.app.Dialog
import android.widget.ProgressBar
import android.widget.TextView
import io.nn.neun.DownloadDialogListener

class ApkDownloadDialogListener(private val activity: DashboardActivity) : DownloadDialogListener {
    override fun onDialogCreated(dialog: Dialog, progressBar: ProgressBar, progressText: TextView) {
        activity.progressBar = progressBar
        activity.progressText = progressText
    }

    override fun onDialogDismissed(dialog: Dialog) {
        activity.loadingDialog = null
    }
}
