/*
 * Handles entry of a login code and routes the user once the shared DnsCodeViewModel answers.
 * Pressing the submit button trims the input, saves it, shows a loader and calls submitCode with
 * the isCodeMode flag. The dnsCodeData observer handles the reply: it retries on error code 3,
 * shows a toast on other errors, and on success resets the session, then either opens home or sets
 * errorState. The remainingTime observer opens the live stream or the home screen, and then raises
 * dismissEvent.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppLogger as AppLog
import io.nn.neun.FragmentDnsCodeBinding as DnsCodeBinding
import io.nn.neun.DnsCodeViewModel
import io.nn.neun.PrefKeys as PrefKey
import io.nn.neun.AppPreferences as Prefs
import io.nn.neun.openHome
import io.nn.neun.openStream
import io.nn.neun.showToast
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar

class DnsCodeFragment : BaseFragment(), View.OnClickListener {

    private lateinit var binding: DnsCodeBinding

    // Shared with the hosting activity
    private val viewModel by sharedViewModel<DnsCodeViewModel>()

    /**
     * Read lazily from the arguments, so the fragment must be built through newInstance;
     * requireArguments throws when no arguments were set.
     */
    private val isCodeMode: Boolean by lazy {
        requireArguments().getBoolean("isCodeMode")
    }

    companion object {
        @JvmStatic
        fun newInstance(isCodeMode: Boolean = false) = DnsCodeFragment()
            .apply {
                // The key must match the one read by isCodeMode.
                arguments = bundleOf("isCodeMode" to isCodeMode)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned before onViewCreated, which uses the lateinit binding.
        binding = DnsCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.edtLoginCode.requestFocus()
        if (prefs.isDnsCodeRequired()) {
            hideUnusedViews()
        }
        // Returning true consumes the keyboard action, so the keyboard is only hidden and the code
        // is sent only by the submit button.
        binding.edtLoginCode.setOnEditorActionListener { v, actionId, event ->
            binding.edtLoginCode.requestFocus()
            hideKeyboard(requireActivity(), binding.edtLoginCode)
            true
        }


        setupClickListeners()
        observeViewModel()
    }

    private fun hideUnusedViews() {

    }


    private fun setupClickListeners() {
        binding.btnSubmit.setOnClickListener(this)

    }

    private fun observeViewModel() {
        viewModel.remainingTime.observe(viewLifecycleOwner) {
            dismissLoader()

            // Any positive remaining time, for example 120, opens the live stream; zero or a
            // negative value takes the home path.
            if (it > 0L) {
                activity?.openStream(PSStreamType.LIVE)
            } else {
                // Stores today's day of the year (1 to 366) under CurrentDate before the home
                // screen opens.
                Prefs.save(PrefKey.CurrentDate, Calendar.getInstance()[Calendar.DAY_OF_YEAR])
                requireActivity().openHome(FetchDataModel().apply {
                    fromMain = true
                    jumpToDashboard = true
                    refreshAll = true
                }, false)
            }
            // Set after either branch, so the dismiss signal always follows the navigation.
            viewModel.dismissEvent.value = true
        }

        viewModel.dnsCodeData.observe(viewLifecycleOwner) {
            AppLog.d(TAG, "dnsCodeData >> it=$it")
            if (it != null) {
                if (it is PSError) {
                    // The loader is not dismissed here, so it stays visible while retryFetch runs.
                    if (it.errorCode == 3){
                    viewModel.retryFetch()
                    } else {
                        dismissLoader()

                        activity?.showToast(resources.getString(R.string.something_went_wrong_toast), Toast.LENGTH_SHORT)
                    }


                } else {
                    prefs.resetSession()
                    dismissLoader()
                    if (isCodeMode) {
                        // This requires PurpleSDK.connection to be non-null when code data
                        // arrives; a null value throws.
                        prefs.saveConnection(PurpleSDK.connection!!)
                        Prefs.save(PrefKey.CurrentDate, Calendar.getInstance()[Calendar.DAY_OF_YEAR])
                        requireActivity().openHome(FetchDataModel().apply {
                            fromMain = true
                            jumpToDashboard = true
                            refreshAll = true
                        }, false)
                        viewModel.dismissEvent.value = true
                    } else {
                        // Outside code mode a successful reply does not navigate; it only sets
                        // errorState to 3 for other observers to act on.
                        viewModel.errorState.value = 3
                    }
                    // Cleared after every successful reply, whichever mode branch ran.
                    viewModel.resultData.value = null
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.btnSubmit -> {
                // Trimming first makes whitespace-only input such as "   " empty, so it gets the
                // enter-code toast instead of a submission.
                val inputCode = binding.edtLoginCode.text?.trim().toString()
                if (inputCode.isNotEmpty()) {
                    showLoader("")
                    // The code is saved before the request, so it stays saved even if the
                    // submission fails.
                    prefs.saveLoginCode(inputCode)
                    viewModel.submitCode(isCodeMode, inputCode)
                } else {
                    Toast.makeText(
                        requireActivity(),
                        requireActivity().resources.getString(R.string.enter_code_toast),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
