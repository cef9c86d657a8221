/*
 * Tab page that fills the base radio group with one button per VALUES entry. It checks the button
 * matching the stored choice and stores the value of whichever button the user checks.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.example.alletec.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys

/** Playback tab page: what PlayerActivity does with a saved position (KEY_USER_REMEMBERED_CHOICE). */
class GeneralSetting_PlaybackSettingFragment : GeneralSettingFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Labels are matched to VALUES by index, so resume_choices must list at least three
        // entries in the same order.
        val labels = resources.getStringArray(R.array.resume_choices)
        val current = AppPreferences.getString(PrefKeys.KEY_USER_REMEMBERED_CHOICE, VALUES[0])
        binding.radioGroupOption.isVisible = true
        VALUES.forEachIndexed { i, value ->
            val button = RadioButton(requireContext())
            // A generated id lets the RadioGroup uncheck the previous button when another one is
            // checked.
            button.id = View.generateViewId()
            button.text = labels[i]
            // A stored value that matches no entry leaves every button unchecked.
            button.isChecked = value == current
            button.setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    AppPreferences.putString(PrefKeys.KEY_USER_REMEMBERED_CHOICE, value)
                    viewModel.settingsChanged()
                }
            }
            binding.radioGroupOption.addView(button)
        }
    }

    companion object {
        // PlayerActivity: "ask at video startup" asks, "resume" resumes, anything else starts over.
        private val VALUES = arrayOf("ask at video startup", "resume", "start over")

        fun newInstance(): Fragment = GeneralSetting_PlaybackSettingFragment()
    }
}
