/*
 * Serves a fixed list of fragments to a ViewPager by position and picks each tab's title by
 * position. Call addFragments before attaching the adapter, because getCount reads the list size
 * directly and no change is notified.
 */
package obvelor.com.mangaauto.ui.fake.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import obvelor.com.mangaauto.R

class FakePagerAdapter(
    fm: FragmentManager, private val mContext: Context
) : FragmentPagerAdapter(fm) {

    private val fragments = mutableListOf<Fragment>()

    fun addFragments(listFragment: List<Fragment>) {
        fragments.addAll(listFragment)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence {
        // Any position past 1 gets an empty title.
        return when (position) {
            0 -> mContext.getString(R.string.title_library)
            1 -> mContext.getString(R.string.tab_my_manga)
            else -> ""
        }
    }

}
