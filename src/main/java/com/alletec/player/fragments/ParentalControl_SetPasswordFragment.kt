/*
 * Screen with only the new and confirm fields; submit goes straight to saveNewPin without checking
 * any existing PIN.
 */
package com.alletec.player.fragments

import com.example.alletec.R

/** First PIN: new + confirm. */
class ParentalControl_SetPasswordFragment :
    ParentalControlPinFragment(R.string.setting_name_parental_control, booleanArrayOf(false, true, true)) {
    override fun onSubmit(old: String, new: String, confirm: String) = saveNewPin(new, confirm)

    companion object {
        fun newInstance() = ParentalControl_SetPasswordFragment()
    }
}
