package io.nn.neun

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import com.example.alletec.R

/** Two-button confirmation dialog (title, message, positive/negative). */
class AppDialog private constructor(activity: Activity, b: Builder) : Dialog(activity, R.style.DialogTheme) {
    init {
        val v = DialogCommonBinding.inflate(LayoutInflater.from(activity))
        setContentView(v.root)
        v.txtDialogTitle.text = b.title
        v.txtDialogMessage.text = b.message
        v.btnDialogPositive.text = b.positiveText
        v.btnDialogPositive.setOnClickListener { dismiss(); b.onPositive?.invoke() }
        v.btnDialogNegative.visibility = if (b.negativeText == null) View.GONE else View.VISIBLE
        v.btnDialogNegative.text = b.negativeText
        v.btnDialogNegative.setOnClickListener { dismiss(); b.onNegative?.invoke() }
        // Back / cancel only; a button click does not fire it.
        setOnCancelListener { b.onDismiss?.invoke() }
        v.btnDialogPositive.requestFocus()
    }

    fun dismissDialog() = dismiss()

    open class Builder {
        internal var title = ""
        internal var message = ""
        internal var positiveText = ""
        internal var negativeText: String? = null
        internal var onPositive: (() -> Unit)? = null
        internal var onNegative: (() -> Unit)? = null
        internal var onDismiss: (() -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setMessage(message: String) = apply { this.message = message }
        fun setPositiveButton(text: String, action: () -> Unit) = apply { positiveText = text; onPositive = action }
        fun setNegativeButton(text: String, action: () -> Unit) = apply { negativeText = text; onNegative = action }
        fun setOnDismiss(action: () -> Unit) = apply { onDismiss = action }
        fun show(activity: Activity): AppDialog? = AppDialog(activity, this).also { it.show() }
    }
}

/** Same dialog under the names other screens use. */
class ConfirmDialog { class Builder : AppDialog.Builder() }
class CustomDialog { class Builder : AppDialog.Builder() }
