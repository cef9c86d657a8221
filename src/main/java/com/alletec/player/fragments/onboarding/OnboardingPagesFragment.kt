/*
 * Every page-title, header, content and footer hook returns null, so this subclass adds no views
 * of its own to OnboardingSupportFragment and gives each page no title.
 */
package com.alletec.player.fragments.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** The onboarding pages hosted by OnBoardingActivity; all page content lives in fragment_onboarding. */
class OnboardingPagesFragment : OnboardingSupportFragment() {
    override fun getPageTitle(pageIndex: Int): CharSequence? = null

    override fun createHeaderView(inflater: LayoutInflater?, container: ViewGroup?): View? = null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, pageTitle: CharSequence?): View? = null

    override fun createFooterView(inflater: LayoutInflater?, container: ViewGroup?): View? = null
}
