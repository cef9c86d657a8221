/*
 * Shows account details for the current profile in a dialog. Once the view exists,
 * setAccountInfoLayout fills the bound layout from one of two sources: if AppData judges the
 * current profile valid, from the profile's stored codeLoginData JSON, otherwise from the Xtream
 * user record that PurpleSDK's database hands to a callback.
 */
package com.alletec.player.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.example.alletec.R
import com.google.gson.Gson
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.mode_code.ModelServerInfo
import com.alletec.player.utils.AppData
import io.nn.neun.DateTimeUtils as DateFormatter
import io.nn.neun.DialogProfileBinding
import io.nn.neun.StringSanitizer
import org.koin.core.component.KoinComponent

class ProfileDialog : DialogFragment(), KoinComponent {
    /**
     * Taken from the AppData singleton when the dialog is constructed.
     */
    var appData: AppData = AppData.getInstance()

    /**
     * Set in onCreateView; setAccountInfoLayout must not run before that, or the lateinit access
     * throws.
     */
    private lateinit var binding: DialogProfileBinding

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAccountInfoLayout()
    }

    fun setAccountInfoLayout() {
        if (appData.isValidProfile(appData.currentProfile())) {
            // Only status and expiry are filled from the parsed ModelServerInfo; fields such as
            // username keep the layout's own text.
            val accountInfoResponse: ModelServerInfo = Gson().fromJson(appData.currentProfile().codeLoginData, ModelServerInfo::class.java)

            binding.accountStatus.text = StringSanitizer.sanitize(accountInfoResponse.userInfo.status)
            binding.createdAt.text = "N/A"
            // Expiry is read as seconds and multiplied by 1000 for formatMillis, so "1000" gives
            // 1,000,000 ms; a non-numeric value shows N/A.
            binding.expiryDate.text = accountInfoResponse.userInfo.expDate.toLongOrNull()?.let { expTimestamp ->
                DateFormatter.formatMillis(expTimestamp * 1000)
            } ?: "N/A"
        } else {
            // Fields are filled only when the callback gets a non-null user; with null, the layout
            // keeps whatever text it had.
            PurpleSDK.getDb().xstreamUserInfo().getXstreamUserInfo { xtreamUser ->
                if (xtreamUser != null) {
                    binding.playlistName.text = StringSanitizer.sanitize(appData.currentProfile().playlistName)
                    binding.username.text = StringSanitizer.sanitize(xtreamUser.username)
                    binding.accountStatus.text = StringSanitizer.sanitize(xtreamUser.account_status)
                    binding.isTrial.text = StringSanitizer.sanitize(xtreamUser.set_is_trial)
                    binding.activeConnections.text = StringSanitizer.sanitize(xtreamUser.active_connection)
                    // Created and expiry times follow the same seconds-to-milliseconds rule, and a
                    // null or non-numeric value shows N/A.
                    binding.createdAt.text = xtreamUser.created_at?.toLongOrNull()?.let { createdTimestamp ->
                        DateFormatter.formatMillis(createdTimestamp * 1000)
                    } ?: "N/A"
                    binding.expiryDate.text = xtreamUser.expiry_date?.toLongOrNull()?.let { expTimestamp ->
                        DateFormatter.formatMillis(expTimestamp * 1000)
                    } ?: "N/A"
                    binding.maxConnections.text = StringSanitizer.sanitize(xtreamUser.max_connection)
                }
            }
        }
    }

    companion object {
        private val TAG = ProfileDialog::class.java.simpleName
        fun getLogTag() = TAG

        fun newInstance(): ProfileDialog = ProfileDialog()
    }
}
