package com.alletec.player.fragments

import androidx.fragment.app.Fragment

/** Auto-updates tab page. Its options are not named anywhere in the code yet. */
class GeneralSetting_AutoUpdateFragment : GeneralSettingFragment() {
    companion object {
        fun newInstance(): Fragment = GeneralSetting_AutoUpdateFragment()
    }
}
