/*
 * Keeps fragments and their titles in two parallel lists that addPage fills in step, so an index
 * means the same page in both.
 */
package io.nn.neun

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class SettingPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addPage(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    /**
     * An unknown title gives index -1 and so null; with duplicate titles, the first page wins.
     */
    fun getFragment(title: String): Fragment? = fragments.getOrNull(titles.indexOf(title))

    fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]
}
