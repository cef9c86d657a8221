package io.nn.neun

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import com.example.alletec.R

/** Asks for the parental PIN; the stored PIN unlocks, Cancel/Back cancels. */
class ParentalControlDialog private constructor(activity: Activity, b: Builder) : Dialog(activity, R.style.DialogTheme) {
    init {
        val v = DialogParentalControlPasswordBinding.inflate(LayoutInflater.from(activity))
        setContentView(v.root)
        v.btnPinOk.setOnClickListener {
            if (v.edtPin.text.toString() == AppPreferences.getString(PrefKeys.KEY_PARENTAL_CONTROL_PWD)) {
                dismiss()
                b.onUnlock?.invoke()
            } else {
                v.txtPinError.visibility = View.VISIBLE
                v.edtPin.setText("")
            }
        }
        v.btnPinCancel.setOnClickListener { cancel() }
        setOnCancelListener { b.onCancel?.invoke() }
    }

    class Builder {
        internal var onCancel: (() -> Unit)? = null
        internal var onUnlock: (() -> Unit)? = null

        fun setOnCancel(action: () -> Unit) = apply { onCancel = action }
        fun setOnUnlock(action: () -> Unit) = apply { onUnlock = action }
        fun show(activity: Activity): ParentalControlDialog = ParentalControlDialog(activity, this).also { it.show() }
    }
}
