/*
 * Shows a dialog prefilled with the saved manual VPN username and password. The Builder collects
 * the connect callback and creates a new dialog object on every show. In show, the confirm button
 * checks both fields, saves them to AppPreferences, dismisses the dialog and only then runs the
 * callback.
 */
package io.nn.neun

import android.app.Activity
import android.app.Dialog
import android.widget.Toast
import com.example.alletec.R

/** Asks for the manual VPN username/password, stores them, and calls the listener on confirm only. */
class VpnCredentialsDialog private constructor(private val onConnect: () -> Unit) {
    class Builder {
        /**
         * Defaults to a lambda that does nothing, so a dialog shown without a listener still saves
         * the credentials.
         */
        private var onConnect: () -> Unit = {}

        fun setOnConnectListener(listener: () -> Unit) = apply { onConnect = listener }

        /**
         * Each call builds a fresh instance with whatever listener is set at that moment.
         */
        fun show(activity: Activity) = VpnCredentialsDialog(onConnect).show(activity)
    }

    fun show(activity: Activity) {
        val binding = DialogVpnCredentialBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, R.style.DialogTheme)
        dialog.setContentView(binding.root)
        binding.edtVpnUsername.setText(AppPreferences.getString(PrefKeys.KEY_VPN_MANUAL_USERNAME))
        binding.edtVpnPassword.setText(AppPreferences.getString(PrefKeys.KEY_VPN_MANUAL_PASSWORD))
        binding.btnVpnConnect.setOnClickListener {
            // The username is trimmed, so one made only of spaces counts as empty.
            val user = binding.edtVpnUsername.text.toString().trim()
            // The password is kept exactly as typed, including leading or trailing spaces.
            val pass = binding.edtVpnPassword.text.toString()
            if (user.isEmpty() || pass.isEmpty()) {
                Toast.makeText(activity, R.string.fill_all_fields, Toast.LENGTH_SHORT).show()
                // Returns without dismissing, so the dialog stays open for correction.
                return@setOnClickListener
            }
            // Both values are saved before the callback runs, so the callback can read the new
            // ones from preferences.
            AppPreferences.putString(PrefKeys.KEY_VPN_MANUAL_USERNAME, user)
            AppPreferences.putString(PrefKeys.KEY_VPN_MANUAL_PASSWORD, pass)
            dialog.dismiss()
            onConnect()
        }
        // Cancel dismisses without saving and without calling the listener.
        binding.btnVpnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
