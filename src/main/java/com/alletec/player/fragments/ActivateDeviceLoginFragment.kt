/*
 * Runs an activation-code login screen. The user types a code, and the login button sends it to
 * the shared LoginViewModel for verification. The observed result either shows an error toast, or
 * saves the code and sets loginSuccess. The view model is obtained with Koin's sharedViewModel, so
 * it is scoped to the host activity and loginSuccess is seen outside this fragment. onViewCreated
 * applies layout, text, listeners and the observer in that order, and binding must already be
 * inflated by onCreateView.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppLogger
import io.nn.neun.AppPreferences as AppPrefs
import io.nn.neun.FragmentQrCodeLoginBinding
import io.nn.neun.LoginConfig
import io.nn.neun.LoginViewModel
import io.nn.neun.PrefKeys as PrefKey
import io.nn.neun.makeToast
import io.nn.neun.scaledHeight
import io.nn.neun.scaledWidth
import io.nn.neun.setScaledTextSize
import io.nn.neun.setScaledWidth
import io.nn.neun.showToast
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ActivateDeviceLoginFragment : BaseFragment(),
    View.OnClickListener {
    val viewModel: LoginViewModel by sharedViewModel()


    lateinit var binding: FragmentQrCodeLoginBinding

    /**
     * Results are dropped unless the fragment is resumed, and null results are ignored. Both
     * branches dismiss the loader that onClick showed before the request.
     */
    private fun onVerificationResult(result: Any?) {
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            if (result != null) {
                AppLogger.d(TAG, "verifyDeviceCode set empty >> 2")
                if (result is PSError) {
                    dismissLoader()
                    // Error code 10 gets its own message; every other PSError falls back to the
                    // generic authentication-failed text.
                    if (result.errorCode == 10) {
                        activity?.makeToast(resources.getString(R.string.activation_code_found))
                    } else {
                        activity?.makeToast(resources.getString(R.string.authentication_failed))
                    }
                } else {
                    dismissLoader()
                    // The saved code is re-read from the text field rather than taken from the
                    // result, so whatever the field holds when the result arrives is what gets
                    // stored.
                    AppPrefs.put(
                        PrefKey.KEY_ACTIVATION_CODE,
                        binding.edtActiveCode.text?.trim().toString()
                    )
                    AppLogger.d(
                        TAG,
                        "KEY_ACTIVATION_CODE saved"
                    )
                    viewModel.loginSuccess.setValue(true)
                }
            }
        }
    }

    /**
     * Text comes from the app config held in prefs, read once per field.
     */
    fun bindDeviceInfo() {
        binding.txtSteps.text = prefs.getAppConfig().activation_step
        binding.txtQrData.text = prefs.getAppConfig().qrData

        // Without skip support the user has to enter a code
        if (!LoginConfig.isSkipEnabled()) {
            // Skip had initial focus in onViewCreated, so focus moves to the code field once skip
            // is hidden.
            binding.btnLoginSkip.visibility = View.GONE
            binding.edtActiveCode.requestFocus()
        }
    }

    fun setClickListeners() {
        binding.btnLoginSkip.setOnClickListener(this)
        binding.btnLogin.setOnClickListener(this)
    }

    /**
     * Applies tablet-only sizes through the scaling helpers. Reassigning layoutParams is what
     * makes the edited margins take effect.
     */
    fun applyTabletLayout() {
        binding.txtSteps.setScaledTextSize(11)
        binding.txtScanQr.setScaledTextSize(17)
        binding.txtActiveCode.setScaledWidth(750)

        val content = binding.layoutContent
        val params = content.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = 140.scaledWidth
        params.bottomMargin = 135.scaledHeight
        content.layoutParams = params
    }

    fun observeVerification() {
        // Bound to viewLifecycleOwner, so the observer is removed with the view and is not stacked
        // when the view is recreated.
        viewModel.verifyDeviceCodeResult.observe(viewLifecycleOwner) {
            onVerificationResult(it)
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            // Skip bypasses verification entirely and reports success at once.
            binding.btnLoginSkip -> {
                hideLoader()
                viewModel.loginSuccess.setValue(true)

            }

            binding.btnLogin -> {
                // Trimming first means a field of only spaces counts as empty and shows the prompt
                // toast instead of sending a request.
                val activationCode = binding.edtActiveCode.text?.trim().toString()

                if (activationCode.isNotEmpty()) {
                    showLoader("")
                    // The app name string is sent along with the code; the result arrives later
                    // through verifyDeviceCodeResult.
                    viewModel.verifyDeviceCode(
                        activationCode,
                        resources.getString(R.string.app_name)
                    )
                } else {
                    activity?.showToast(resources.getString(R.string.enter_activation_code), Toast.LENGTH_SHORT)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentQrCodeLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnLoginSkip.requestFocus()

        if (prefs.isTablet())
            applyTabletLayout()

        bindDeviceInfo()
        setClickListeners()
        observeVerification()
    }

    /**
     * Takes no arguments; the screen reads everything it needs from prefs and the shared view
     * model.
     */
    companion object {
        @JvmStatic
        fun newInstance(
        ) =
            ActivateDeviceLoginFragment()
    }
}
