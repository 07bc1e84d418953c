/*
 * Serves a caller-supplied list of fragments to a ViewPager by index, and gives a tab title to
 * each of the first four positions.
 */
package obvelor.com.mangaauto.ui.main.home

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import obvelor.com.mangaauto.R

class HomePagerAdapter(manager: FragmentManager, private val mContext: Context) : FragmentPagerAdapter(manager) {
    private val fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Appends rather than replaces, so the caller must add the pages once and in title order; any
     * position past 3 falls to the else branch of getPageTitle.
     */
    fun addFragments(listFragment: List<Fragment>) {
        fragments.addAll(listFragment)
    }
    /**
     * Returns the stored instance itself; a position at or past the list size throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position){
            0 -> mContext.getString(R.string.tab_top)
            1 -> mContext.getString(R.string.tab_popular)
            2 -> mContext.getString(R.string.tab_latest)
            3 -> mContext.getString(R.string.tab_genres)
            else -> ""
        }
    }
}
