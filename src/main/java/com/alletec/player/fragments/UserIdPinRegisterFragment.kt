/*
 * Runs a registration step where the user enters an ID, a PIN and a PIN confirmation, and it
 * drives navigation through the LoginViewModel it shares with the host activity. onViewCreated
 * wires the editor actions, the result observer and the button listeners. The register button
 * checks the three fields, saves the ID and PIN under temporary preference keys, shows a loader
 * and calls registerUser. The outcome comes back through registerResult into
 * handleViewModelResult, which dismisses the loader and either shows an error toast or advances
 * currentStep to 6. The login and skip buttons bypass registration by writing showLoginScreen or
 * currentStep directly.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppPreferences as AppPrefs
import io.nn.neun.FragmentUserIdPinRegisterBinding
import io.nn.neun.LoginViewModel
import io.nn.neun.PrefKeys as PrefKey
import io.nn.neun.ToastUtils
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class UserIdPinRegisterFragment : BaseFragment(), View.OnClickListener {

    // Shared with the host activity
    val viewModel: LoginViewModel by sharedViewModel()

    /**
     * Assigned in onCreateView, so any access before the view is inflated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentUserIdPinRegisterBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUserIdPinRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.edtLoginId.requestFocus()

        setupEditorActions()
        // Observing with viewLifecycleOwner needs the view to exist, and it limits delivery of
        // results to the lifetime of this view.
        observeViewModel()
        setupUi()
        setupClickListeners()
    }

    fun setupEditorActions() {
        // Login ID -> hide keyboard
        binding.edtLoginId.setOnEditorActionListener { v, actionId, event ->
            onLoginIdEditorAction(v, actionId, event)
        }

        // Password -> hide keyboard
        binding.edtLoginPwd.setOnEditorActionListener { v, actionId, event ->
            onLoginPwdEditorAction(v, actionId, event)
        }
    }

    fun setupClickListeners() {
        binding.btnSkip.setOnClickListener(this)
        binding.btnRegister.setOnClickListener(this)
        binding.btnLogin.setOnClickListener(this)
    }

    fun observeViewModel() {
        viewModel.registerResult().observe(viewLifecycleOwner) {
            handleViewModelResult(it)
        }
    }

    fun setupUi() {
    }

    override fun onClick(view: View?) {
        when (view) {
            binding.btnLogin -> {
                // switch to login screen
                viewModel.showLoginScreen().setValue(true)
            }
            binding.btnRegister -> {
                // register button
                val strEmail = binding.edtLoginId.text?.trim().toString()
                val strPassword = binding.edtLoginPwd.text?.trim().toString()
                val strPasswordConfirm = binding.edtConfirmPwd.text?.trim().toString()

                // Emptiness is checked before matching, so a blank field always gives
                // fill_all_fields; for example, PIN "1234" with confirmation "1235" gives
                // pin_not_match and stores nothing.
                if (strEmail.isNotEmpty() && strPassword.isNotEmpty() && strPasswordConfirm.isNotEmpty()) {
                    if (strPassword != strPasswordConfirm) {
                        Toast.makeText(
                            requireActivity(),
                            resources.getString(R.string.pin_not_match),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The credentials are written before the request is made, and no result
                        // branch shown here clears them, so they stay saved even when registration
                        // fails.
                        AppPrefs.putString(
                            PrefKey.LoginUserIdTemp,
                            strEmail
                        )
                        AppPrefs.putString(
                            PrefKey.LoginUserPinTemp,
                            strPassword
                        )
                        // Every branch of handleViewModelResult calls dismissLoader, so the loader
                        // shown here is closed whatever result arrives.
                        showLoader("")
                        viewModel.registerUser(strEmail, strPassword)
                    }
                } else {
                    Toast.makeText(
                        requireActivity(),
                        requireActivity().resources.getString(R.string.fill_all_fields),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            binding.btnSkip -> {
                // skip -> go to startup step 6
                viewModel.currentStep().setValue(6)
            }
        }
    }

    /**
     * Any non-null result that is not a PSError is treated as success and moves to step 6. A
     * PSError with errorCode 2 shows internal_server_error, any other PSError shows the generic
     * error, and a null result also shows the generic error.
     */
    private fun handleViewModelResult(result: Any?) {
        if (result != null) {
            when (result) {
                is PSError -> {
                    dismissLoader()
                    if (result.errorCode == 2) {
                        // The toast is shown only while the fragment is attached, because
                        // requireActivity inside the block would throw otherwise.
                        activity?.let {
                            ToastUtils.showToast(
                                it,
                                requireActivity().resources.getString(R.string.internal_server_error),
                                Toast.LENGTH_SHORT
                            )
                        }
                    } else {
                        activity?.let {
                            ToastUtils.showToast(
                                it,
                                requireActivity().resources.getString(R.string.something_went_wrong_toast),
                                Toast.LENGTH_SHORT
                            )
                        }
                    }
                }

                else -> {
                    dismissLoader()
                    this.viewModel.currentStep().setValue(6)
                }
            }
        } else {
            dismissLoader()
            activity?.let {
                ToastUtils.showToast(
                    it,
                    requireActivity().resources.getString(R.string.something_went_wrong_toast),
                    Toast.LENGTH_SHORT
                )
            }
        }
    }

    /**
     * Returning true consumes the editor action, so the keyboard's default action is skipped and
     * focus stays on this field. The parameters are not used.
     */
    private fun onLoginIdEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        binding.edtLoginId.requestFocus()
        hideKeyboard(requireActivity(), binding.edtLoginId)
        return true
    }

    private fun onLoginPwdEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        binding.edtLoginPwd.requestFocus()
        hideKeyboard(requireActivity(), binding.edtLoginPwd)
        return true
    }

    companion object {
        /**
         * Creates the fragment with no arguments, since it reads nothing from a Bundle.
         */
        @JvmStatic
        fun newInstance(): UserIdPinRegisterFragment = UserIdPinRegisterFragment()
    }
}
