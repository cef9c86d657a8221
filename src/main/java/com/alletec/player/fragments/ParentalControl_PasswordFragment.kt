/*
 * Screen showing only the first field; a match with storedPin opens screen 4, while any other
 * input shows wrong_pin and stays.
 */
package com.alletec.player.fragments

import com.example.alletec.R

/** Asks for the stored PIN before the parental options. */
class ParentalControl_PasswordFragment :
    ParentalControlPinFragment(R.string.enter_pin, booleanArrayOf(true, false, false)) {
    override fun onSubmit(old: String, new: String, confirm: String) {
        if (old != storedPin) toast(R.string.wrong_pin) else openScreen(4)
    }

    companion object {
        fun newInstance() = ParentalControl_PasswordFragment()
    }
}
