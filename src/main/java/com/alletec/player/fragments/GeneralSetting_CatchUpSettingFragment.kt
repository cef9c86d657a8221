/*
 * Tab page with a single switch; each flip stores the flag under
 * KEY_SETTINGS_IS_XSTREAM_CATCHUP_SERVER and reports the change through the shared view model.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.example.alletec.R
import io.nn.neun.PrefKeys

/** Catch-up tab page: the Xtream catch-up server flag PlayerActivity reads. */
class GeneralSetting_CatchUpSettingFragment : GeneralSettingFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Default false: with nothing stored yet, the switch starts unchecked.
        bindSwitch(R.string.xtream_catchup_server, PrefKeys.KEY_SETTINGS_IS_XSTREAM_CATCHUP_SERVER, false)
    }

    companion object {
        fun newInstance(): Fragment = GeneralSetting_CatchUpSettingFragment()
    }
}
