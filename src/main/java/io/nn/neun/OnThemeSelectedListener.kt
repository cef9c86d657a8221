/*
 * Single-callback interface; active may be null, so implementers must handle the case of no
 * selection.
 */
package io.nn.neun

/** Told which layout the user picked on the theme chooser. */
interface OnThemeSelectedListener {
    fun onThemeSelected(active: String?)
}
