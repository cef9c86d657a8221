/*
 * Collects a user ID and PIN, hands them to the activity-shared LoginViewModel and reacts to its
 * login result. onViewCreated sets up the editor actions, the LiveData observer and the click
 * listeners. The login button saves both values in AppPreferences, shows a loader and calls
 * loginWithUserIdPin. The result comes back through getLoginResponse to onLoginResponse: on
 * success it records the day, leaves the screen and sets the login-completed flag, and on error it
 * dismisses the loader and shows a toast.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppPreferences
import io.nn.neun.FragmentUserIdPinLoginBinding
import io.nn.neun.LoginViewModel
import io.nn.neun.PrefKeys as PrefKey
import io.nn.neun.showToast
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar

class UserIdPinLoginFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentUserIdPinLoginBinding

    companion object {
        @JvmStatic
        fun newInstance(): UserIdPinLoginFragment {
            return UserIdPinLoginFragment()
        }
    }

    /**
     * Returning true consumes every IME action on the ID field. Focus stays on that field and the
     * keyboard is hidden, so focus does not move on to the PIN field.
     */
    private fun handleLoginIdEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        binding.edtLoginId.requestFocus()
        hideKeyboard(requireActivity(), binding.edtLoginId)

        return true
    }

    /**
     * The PIN field's IME action also only hides the keyboard; it never submits the login.
     */
    private fun handlePasswordEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        binding.edtLoginPwd.requestFocus()
        hideKeyboard(requireActivity(), binding.edtLoginPwd)

        return true
    }

    private fun onLoginResponse(response: Any?) {
        // Results that arrive while the view is not RESUMED are skipped entirely, so they produce
        // no toast, loader dismissal or navigation.
        if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
            if (response != null) {
                when (response) {
                    is PSError -> {
                        dismissLoader()
                        // An errorCode of 8 shows the no-playlist message; every other PSError
                        // shows the generic one.
                        if (response.errorCode == 8) {
                            activity?.showToast(resources.getString(R.string.no_playlist_found), Toast.LENGTH_SHORT)
                        }
                        else {
                            activity?.showToast(resources.getString(R.string.something_went_wrong_toast), Toast.LENGTH_SHORT)
                        }

                    }
                    else -> {
                        // Any non-null value that is not a PSError counts as success. It stores
                        // the day of the year (1–366), pops the screen, and only then sets
                        // loginCompleted.
                        AppPreferences.setData(PrefKey.CurrentDate, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                        requireActivity().onBackPressed()
                        viewModel.getLoginCompleted().setValue(true)
                    }
                }
            } else {
                dismissLoader()
                Toast.makeText(requireActivity(), resources.getString(R.string.something_went_wrong_toast), Toast.LENGTH_SHORT).show()

            }
        }
    }

    private fun setupEditorActions() {
        binding.edtLoginId.setOnEditorActionListener(this::handleLoginIdEditorAction)

        binding.edtLoginPwd.setOnEditorActionListener(this::handlePasswordEditorAction)
    }

    private fun setupClickListeners() {
        binding.btnToggle.setOnClickListener(this)
        binding.btnBack.setOnClickListener(this)
        binding.btnLogin.setOnClickListener(this)
    }

    private fun observeViewModel() {
        // Tying the observer to viewLifecycleOwner removes it when the view is destroyed, so
        // recreating the view does not stack duplicate observers.
        viewModel.getLoginResponse().observe(viewLifecycleOwner, this::onLoginResponse)
    }

    private fun setupUi() {
    }

    override fun onClick(v: View?) {

        when (v) {
            binding.btnToggle -> {
                viewModel.getSwitchLoginMode().setValue(true)
            }
            binding.btnBack -> {
                viewModel.getNavigateTo().setValue(7)

            }
            binding.btnLogin -> {
                // Trimming runs before the emptiness check, so input made only of whitespace is
                // rejected.
                val id = binding.edtLoginId.text?.trim().toString()
                val pass = binding.edtLoginPwd.text?.trim().toString()

                if (id.isNotEmpty() && pass.isNotEmpty()) {
                    // The credentials are saved before the request is sent and are kept even if
                    // the login fails.
                    AppPreferences.setData(PrefKey.LoginUserId, id)
                    AppPreferences.setData(PrefKey.LoginUserPin, pass)

                    // Only onLoginResponse dismisses this loader, on its error paths.
                    showLoader("")
                    viewModel.loginWithUserIdPin(id, pass)
                } else {
                    Toast.makeText(
                        requireActivity(),
                        requireActivity().resources.getString(R.string.enter_login_details),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentUserIdPinLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.edtLoginId.requestFocus()

        setupEditorActions()
        observeViewModel()
        setupUi()
        setupClickListeners()
    }

    /**
     * Koin's sharedViewModel resolves an instance scoped to the activity, so values posted here
     * reach other fragments of that activity. It is resolved lazily, on first use in
     * observeViewModel.
     */
    private val viewModel: LoginViewModel by sharedViewModel()

}
