/*
 * Shared base for the General settings tab pages. onCreateView inflates one layout that holds both
 * a switch and a radio group, and each subclass reveals only the control it needs from
 * onViewCreated. Every change is written to AppPreferences at once and then announced on the
 * activity-scoped SettingViewModel, so all tab pages of one activity share that view model.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppPreferences
import io.nn.neun.FragmentGeneralSettingBinding
import io.nn.neun.SettingViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/** Base of the General-settings tab pages; a change is reported through SettingViewModel.settingsChanged. */
abstract class GeneralSettingFragment : BaseFragment() {
    protected lateinit var binding: FragmentGeneralSettingBinding
    protected val viewModel: SettingViewModel by activityViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGeneralSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    /** Shows the page's switch, bound to the Boolean preference [key]. */
    protected fun bindSwitch(text: Int, key: String, default: Boolean) {
        binding.switchOption.isVisible = true
        binding.switchOption.setText(text)
        binding.switchOption.isChecked = AppPreferences.getBoolean(key, default)
        // The listener is attached after isChecked is set, so loading the stored value neither
        // writes it back nor fires settingsChanged.
        binding.switchOption.setOnCheckedChangeListener { _, checked ->
            AppPreferences.putBoolean(key, checked)
            viewModel.settingsChanged()
        }
    }

    fun focusFirstItem() {
        // The switch is tried before the radio group; when neither is visible, nothing gets focus.
        listOf(binding.switchOption, binding.radioGroupOption).firstOrNull { it.isVisible }?.requestFocus()
    }
}
