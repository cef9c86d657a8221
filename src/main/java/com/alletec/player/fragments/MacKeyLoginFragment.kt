/*
 * Shows a device key and MAC address for a MAC-and-key login and polls the shared view model until
 * login succeeds, the user skips, or the attempts run out. onViewCreated lays out the screen,
 * makes sure a stored key exists, starts observing loginResult and sends the first request. Each
 * failed result posts retryRunnable on the main-looper handler 5 s later. retryCount is shared by
 * the runnable, the observer and the confirm button, and it caps the loop. Confirm restarts the
 * loop, and skip cancels pending retries and leaves.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.DeviceUtils
import io.nn.neun.FragmentMacKeyLoginBinding as MacKeyLoginBinding
import io.nn.neun.MacKeyLoginViewModel
import io.nn.neun.PrefKeys as PrefKey
import io.nn.neun.AppPreferences as PrefsManager
import io.nn.neun.dpToPx
import io.nn.neun.setMaxWidthDp
import io.nn.neun.setTextSizeSp
import io.nn.neun.toScaledPx
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class MacKeyLoginFragment : BaseFragment(), View.OnClickListener {

    private lateinit var binding: MacKeyLoginBinding
    private val viewModel by sharedViewModel<MacKeyLoginViewModel>()
    private var deviceKey = ""
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Attempts in the current polling round. 0 means no round is running, and values 1 to 29 let a
     * failure schedule another try.
     */
    private var retryCount = 0

    companion object {
        @JvmStatic
        fun newInstance(): MacKeyLoginFragment = MacKeyLoginFragment()
    }

    /**
     * Raises the count before sending, so the observer sees the updated number when this request's
     * result arrives.
     */
    private val retryRunnable = object : Runnable {
        override fun run() {
            retryCount++
            viewModel.requestLogin(
                deviceKey,
                resources.getString(R.string.app_name)
            )
        }
    }

    // Change font size and max width accourding to Tablet Height and Width
    private fun applyLayoutSizes(){
        binding.txtSteps.setTextSizeSp(11)
        binding.txtDeviceId.setTextSizeSp(17)
        binding.txtDeviceIdTitle.setTextSizeSp(13)
        binding.txtDeviceKey.setTextSizeSp(17)
        binding.txtDeviceKeyTitle.setTextSizeSp(13)
        binding.txtSteps.setMaxWidthDp(750)
        val contentLayout = binding.contentLayout
        (contentLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = 140.dpToPx()
            bottomMargin = 135.toScaledPx()
            // Assigning the params back is what makes the new margins take effect on the view.
            contentLayout.layoutParams = this
        }
    }

    private fun setupContent() {
        binding.txtSteps.text = prefs.appSettings().mackey_step

        // The key is generated only once and kept in preferences, and the range 1001..9999 keeps
        // it at four digits.
        if (PrefsManager.getString(PrefKey.KEY_LOGIN_WITH_MAC_DEVICE_KEY).isEmpty())
            PrefsManager.put(
                PrefKey.KEY_LOGIN_WITH_MAC_DEVICE_KEY,
                (1001..9999).random(SecureRandom().asKotlinRandom()).toString()
            )

        binding.txtDeviceKey.text = PrefsManager.getString(PrefKey.KEY_LOGIN_WITH_MAC_DEVICE_KEY)
        binding.txtDeviceId.text = PurpleSDK.getMacAddress()

        if (!DeviceUtils.isTv)
            binding.btnMacKeySkip.isVisible = false

        // Confirm starts disabled and is enabled only when a polling round ends without success.
        setConfirmEnabled(false)
    }

    private fun setConfirmEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            binding.btnConfirm.apply {
                alpha = 1f
                this.isEnabled = true
            }
        } else {
            binding.btnConfirm.apply {
                alpha = 0.3f
                this.isEnabled = false
            }
        }

    }

    private fun setClickListeners() {
        binding.btnMacKeySkip.setOnClickListener(this)
        binding.btnConfirm.setOnClickListener(this)
    }

    private fun observeViewModel() {
        viewModel.loginResult().observe(viewLifecycleOwner) {
            // Results that arrive while the view is not resumed are ignored and are not cleared.
            if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED &&
                it != null
            ) {
                if (it is Int) { // Login Successfully
                    viewModel.loginFinished().value = true
                } else {  // Login Failed
                    // The first round sends its first request at count 1, and each failure below
                    // 30 posts a retry that raises the count. The request at count 30 is therefore
                    // the last, giving 30 requests 5 s apart before confirm is re-enabled.
                    if (retryCount != 0 && retryCount < 30) {
                        pollLoginStatus(1)
                    } else {
                        retryCount = 0
                        setConfirmEnabled(true)
                    }
                }
                // This runs after every handled result, and the null check above skips the cleared
                // value.
                viewModel.loginResultData().value = null
            }
        }
    }

    private fun pollLoginStatus(count:Int) {
        PrefsManager.put(PrefKey.KEY_LOGIN_WITH_MAC_AND_KEY, false)
        if (retryCount != 0 && retryCount < 30) {
            setConfirmEnabled(false)
            // The retry request is sent from the main thread 5 s later.
            handler.postDelayed(retryRunnable, 5000)
        } else {
            setConfirmEnabled(true)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.btnMacKeySkip -> {
                hideLoader()
                // Drops any queued retry so no request fires after leaving.
                handler.removeCallbacks(retryRunnable)
                requireActivity().onBackPressed()
                viewModel.loginFinished().value = true
            }

            binding.btnConfirm -> {
                // The queued runnable raises the count to 2 before its request, so a confirm round
                // sends at most 29 requests. Its first request goes out only after the 5 s delay.
                retryCount = 0
                retryCount++
                setConfirmEnabled(false)
                pollLoginStatus(3)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = MacKeyLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Removing the callback stops a posted retry from running after the fragment is gone.
     */
    override fun onDestroy() {
        handler.removeCallbacks(retryRunnable)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnMacKeySkip.requestFocus()
        if (prefs.isTablet())           //Check if user using tablet
            applyLayoutSizes()
        setupContent()
        setClickListeners()
        observeViewModel()
        // This is read after setupContent, which makes sure a key has been stored.
        deviceKey = PrefsManager.getString(key = PrefKey.KEY_LOGIN_WITH_MAC_DEVICE_KEY)
        // Marks the first attempt, so a failure of this request enters the retry loop rather than
        // re-enabling confirm.
        retryCount++
        viewModel.requestLogin(
            deviceKey,
            resources.getString(R.string.app_name)
        )
    }

}
