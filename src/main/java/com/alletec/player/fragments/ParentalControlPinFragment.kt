/*
 * Shared base for the parental PIN screens; subclasses only decide what a submit means. They
 * compare the typed PIN with storedPin, store a new one through saveNewPin, and leave through
 * openScreen, which removes this fragment and asks the activity-scoped SettingViewModel for the
 * next parental screen. The PIN lives only in AppPreferences under KEY_PARENTAL_CONTROL_PWD, so
 * every screen sees the latest value.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import com.alletec.player.utils_base.BaseFragment
import com.example.alletec.R
import io.nn.neun.AppPreferences
import io.nn.neun.FragmentParentalPinBinding
import io.nn.neun.PrefKeys
import io.nn.neun.SettingViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/** Base of the parental PIN screens: shows the fields [fields] names (old, new, confirm) and hands them to [onSubmit]. */
abstract class ParentalControlPinFragment(
    private val title: Int,
    private val fields: BooleanArray,
) : BaseFragment() {
    protected lateinit var binding: FragmentParentalPinBinding
    protected val viewModel: SettingViewModel by activityViewModel()

    /**
     * Read from and written to AppPreferences on every access; nothing is cached in the fragment.
     */
    protected var storedPin: String
        get() = AppPreferences.getString(PrefKeys.KEY_PARENTAL_CONTROL_PWD)
        set(value) = AppPreferences.putString(PrefKeys.KEY_PARENTAL_CONTROL_PWD, value)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentParentalPinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.txtPinTitle.setText(title)
        // fields is read by position (0 old, 1 new, 2 confirm), so it must hold at least three
        // flags.
        binding.edtOldPin.isVisible = fields[0]
        binding.edtNewPin.isVisible = fields[1]
        binding.edtConfirmPin.isVisible = fields[2]
        binding.btnPinSubmit.setOnClickListener {
            // All three texts are read, hidden fields included; only the shown ones are checked
            // for emptiness below.
            val values = listOf(binding.edtOldPin, binding.edtNewPin, binding.edtConfirmPin).map { it.text.toString().trim() }
            // Example: flags (false, true, true) with new "1234" and confirm "" leave one shown
            // field empty, so the toast appears and onSubmit is not called.
            if (values.filterIndexed { i, v -> fields[i] && v.isEmpty() }.isNotEmpty()) {
                toast(R.string.fill_all_fields)
            } else {
                onSubmit(values[0], values[1], values[2])
            }
        }
    }

    abstract fun onSubmit(old: String, new: String, confirm: String)

    protected fun toast(res: Int) = Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show()

    /** Swaps this screen for the parental screen [screen] (SettingViewModel.parentalControlScreen). */
    protected fun openScreen(screen: Int) {
        parentFragmentManager.beginTransaction().remove(this).commit()
        viewModel.openParentalScreen(screen)
    }

    /** Stores [new] as the PIN when it matches [confirm], then opens the option screen. */
    protected fun saveNewPin(new: String, confirm: String) {
        // Compares the trimmed texts exactly; on a mismatch the screen stays open and nothing is
        // stored.
        if (new != confirm) {
            toast(R.string.pin_not_match)
            return
        }
        storedPin = new
        toast(R.string.pin_saved)
        openScreen(4)
    }
}
