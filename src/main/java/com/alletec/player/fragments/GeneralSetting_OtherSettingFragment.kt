/*
 * Tab page with a single switch; each flip stores the flag under KEY_SETTINGS_CANBOOTONSTARTUP and
 * reports the change through the shared view model.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.example.alletec.R
import io.nn.neun.PrefKeys

/** Other tab page: start on boot (read by BootReceiver, default on). */
class GeneralSetting_OtherSettingFragment : GeneralSettingFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Default true: with nothing stored yet, the switch starts checked.
        bindSwitch(R.string.start_on_boot, PrefKeys.KEY_SETTINGS_CANBOOTONSTARTUP, true)
    }

    companion object {
        fun newInstance(): Fragment = GeneralSetting_OtherSettingFragment()
    }
}
