/*
 * Screen that checks the typed current PIN against storedPin and, only when it matches, hands the
 * new and confirm texts to saveNewPin.
 */
package com.alletec.player.fragments

import com.example.alletec.R

/** Current PIN + new + confirm. */
class ParentalControl_ChangePasswordFragment :
    ParentalControlPinFragment(R.string.change_pin, booleanArrayOf(true, true, true)) {
    override fun onSubmit(old: String, new: String, confirm: String) {
        if (old != storedPin) toast(R.string.wrong_pin) else saveNewPin(new, confirm)
    }

    companion object {
        fun newInstance() = ParentalControl_ChangePasswordFragment()
    }
}
