/*
 * Two dialog helpers built in code rather than XML. LoaderDialog puts a spinner and a text label
 * side by side, and it can be shown again with new text. Its show(text) opens it only when the
 * owning activity is not finishing and the dialog is not already open. DialogFactory builds a
 * horizontal progress bar running from 0 to 100 above a percent label. It hands both views to a
 * DownloadDialogListener before showing, and it reports dismissal through the same listener.
 */
package io.nn.neun

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.alletec.R

/** Spinner with a text line (also used as LoadingDialog). */
class LoaderDialog(private val owner: Context, text: String? = null) : Dialog(owner, R.style.DialogTheme) {
    /**
     * Declared above init so it already exists when init adds it to the layout; Kotlin runs
     * property initializers and init blocks in source order.
     */
    private val label = TextView(owner).apply { setTextColor(ContextCompat.getColor(owner, R.color.core_text)) }

    init {
        setContentView(LinearLayout(owner).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(40, 30, 40, 30)
            setBackgroundResource(R.drawable.bg_dialog)
            addView(ProgressBar(owner))
            addView(label)
        })
        label.setPadding(30, 0, 0, 0)
        setText(text ?: "")
    }

    fun setText(text: String) {
        label.text = text
    }

    fun show(text: String, cancelable: Boolean = true) {
        // A non-Activity owner always passes this check, since the safe cast yields null and null
        // == true is false.
        if ((owner as? Activity)?.isFinishing == true) return
        setCancelable(cancelable)
        setText(text)
        // Repeat calls while the dialog is open only update the text and the cancelable flag.
        if (!isShowing) show()
    }
}

interface DownloadDialogListener {
    fun onDialogCreated(dialog: Dialog, progressBar: ProgressBar, progressText: TextView)
    fun onDialogDismissed(dialog: Dialog)
}

object DialogFactory {
    /** Shows a download progress dialog (bar + "N %" text) and hands its views to [listener]. */
    @JvmStatic
    fun createDialog(activity: Activity, listener: DownloadDialogListener, cancelable: Boolean): Dialog {
        val dialog = Dialog(activity, R.style.DialogTheme)
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val text = TextView(activity).apply { setTextColor(ContextCompat.getColor(activity, R.color.core_text)); this.text = "0 %" }
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            minimumWidth = 600
            setPadding(40, 30, 40, 30)
            setBackgroundResource(R.drawable.bg_dialog)
            addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(text)
        })
        dialog.setCancelable(cancelable)
        dialog.setOnDismissListener { listener.onDialogDismissed(dialog) }
        // Called before show(), so the listener can set the initial progress and keep the views
        // for later updates.
        listener.onDialogCreated(dialog, bar, text)
        dialog.show()
        return dialog
    }
}
