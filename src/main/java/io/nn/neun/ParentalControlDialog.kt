/*
 * Builder gathers optional unlock and cancel actions. Its show is the only way to create the
 * dialog, since the constructor is private. The OK button compares the typed PIN with the stored
 * one. A match dismisses the dialog and then runs onUnlock; a miss shows the error text and clears
 * the field.
 */
package io.nn.neun

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import com.example.alletec.R

/** Asks for the parental PIN; the stored PIN unlocks, Cancel/Back cancels. */
class ParentalControlDialog private constructor(activity: Activity, builder: Builder) : Dialog(activity, R.style.DialogTheme) {
    init {
        val binding = DialogParentalControlPasswordBinding.inflate(LayoutInflater.from(activity))
        setContentView(binding.root)
        binding.btnPinOk.setOnClickListener {
            if (binding.edtPin.text.toString() == AppPreferences.getString(PrefKeys.KEY_PARENTAL_CONTROL_PWD)) {
                dismiss()
                builder.onUnlock?.invoke()
            } else {
                binding.txtPinError.visibility = View.VISIBLE
                binding.edtPin.setText("")
            }
        }
        binding.btnPinCancel.setOnClickListener { cancel() }
        // The Cancel button and Back both end here; a successful unlock uses dismiss, which does
        // not fire this listener.
        setOnCancelListener { builder.onCancel?.invoke() }
    }

    class Builder {
        internal var onCancel: (() -> Unit)? = null
        internal var onUnlock: (() -> Unit)? = null

        fun setOnCancel(action: () -> Unit) = apply { onCancel = action }
        fun setOnUnlock(action: () -> Unit) = apply { onUnlock = action }
        fun show(activity: Activity): ParentalControlDialog = ParentalControlDialog(activity, this).also { it.show() }
    }
}
