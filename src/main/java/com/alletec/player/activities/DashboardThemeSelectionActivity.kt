/*
 * Hosts the theme selection fragment in a container and opens the dashboard once a theme is
 * chosen. The fragment is created and added in onCreate, and the key handler reads the fragment
 * field, so it must not run earlier. Up, left and right D-pad presses go to the fragment's
 * handlers only while the container is visible and the fragment's list has focus. All other keys
 * fall through to the default handling.
 */
package com.alletec.player.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View.VISIBLE
import com.example.alletec.R
import com.alletec.player.fragments.ThemeSelectionFragment
import io.nn.neun.ActivityDashboardThemeSelectionBinding
import io.nn.neun.BaseActivity
import io.nn.neun.Navigator
import io.nn.neun.OnThemeSelectedListener

/**
 * This activity hosts the theme selection and supports its D-Pad navigation
 */
class DashboardThemeSelectionActivity : BaseActivity(), OnThemeSelectedListener {

    lateinit var binding: ActivityDashboardThemeSelectionBinding

    private lateinit var themeSelectionFragment: ThemeSelectionFragment

    /**
     * The chosen theme in active is not used, and every selection opens the dashboard the same
     * way.
     */
    override fun onThemeSelected(active: String?) {
        Navigator.openDashboard(this, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDashboardThemeSelectionBinding.inflate(layoutInflater)
        addContentViewWithLogo(binding.root)

        // The fragment is kept in a field so that onKeyDown can check its focus and call its D-pad
        // handlers.
        themeSelectionFragment = ThemeSelectionFragment.newInstance(false)
        addFragment(themeSelectionFragment, R.id.layout_fragment_theme_selection)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (binding.layoutFragmentThemeSelection.visibility == VISIBLE) {
                        if (themeSelectionFragment.hasListFocus()) {
                            // The fragment's result is returned directly, so when it returns false
                            // the default onKeyDown is skipped for this press.
                            return themeSelectionFragment.handleDpadUp()
                        }
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (binding.layoutFragmentThemeSelection.visibility == VISIBLE) {
                        if (themeSelectionFragment.hasListFocus()) {
                            return themeSelectionFragment.handleDpadLeft()
                        }
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (binding.layoutFragmentThemeSelection.visibility == VISIBLE) {
                        if (themeSelectionFragment.hasListFocus()) {
                            return themeSelectionFragment.handleDpadRight()
                        }
                    }
                }
            }
        }
        // This is reached for key-up events, null events, other keys, or when the container is
        // hidden or the list lacks focus.
        return super.onKeyDown(keyCode, event)
    }

}
