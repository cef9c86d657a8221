/*
 * Tab page that reveals neither the switch nor the radio group of the shared base layout.
 */
package com.alletec.player.fragments

import androidx.fragment.app.Fragment

/** Auto-updates tab page; it has no options of its own. */
class GeneralSetting_AutoUpdateFragment : GeneralSettingFragment() {
    companion object {
        fun newInstance(): Fragment = GeneralSetting_AutoUpdateFragment()
    }
}
