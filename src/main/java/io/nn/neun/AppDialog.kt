/*
 * Builds a themed confirmation dialog from the fields a Builder collected; Builder.show constructs
 * and shows it in one call. ConfirmDialog.Builder and CustomDialog.Builder add nothing, so all
 * three produce the same dialog. Each button dismisses the dialog before running its action, so
 * the action may open another dialog.
 */
package io.nn.neun

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import com.example.alletec.R

/** Two-button confirmation dialog (title, message, positive/negative). */
class AppDialog private constructor(activity: Activity, builder: Builder) : Dialog(activity, R.style.DialogTheme) {
    init {
        val binding = DialogCommonBinding.inflate(LayoutInflater.from(activity))
        setContentView(binding.root)
        binding.txtDialogTitle.text = builder.title
        binding.txtDialogMessage.text = builder.message
        binding.btnDialogPositive.text = builder.positiveText
        binding.btnDialogPositive.setOnClickListener { dismiss(); builder.onPositive?.invoke() }
        // The negative button is hidden unless setNegativeButton was called. The positive button
        // always shows, with empty text if it was never set.
        binding.btnDialogNegative.visibility = if (builder.negativeText == null) View.GONE else View.VISIBLE
        binding.btnDialogNegative.text = builder.negativeText
        binding.btnDialogNegative.setOnClickListener { dismiss(); builder.onNegative?.invoke() }
        // Back / cancel only; a button click does not fire it.
        setOnCancelListener { builder.onDismiss?.invoke() }
        // Opens with D-pad focus on the positive button.
        binding.btnDialogPositive.requestFocus()
    }

    fun dismissDialog() = dismiss()

    /**
     * Open so the alias builders can extend it; the fields are internal so the dialog's init can
     * read them.
     */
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
        // Declared nullable, but always returns the dialog it just showed.
        fun show(activity: Activity): AppDialog? = AppDialog(activity, this).also { it.show() }
    }
}

/** Same dialog under the names other screens use. */
class ConfirmDialog { class Builder : AppDialog.Builder() }
class CustomDialog { class Builder : AppDialog.Builder() }
