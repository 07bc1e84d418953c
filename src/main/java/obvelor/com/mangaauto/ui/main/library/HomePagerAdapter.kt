/*
 * Serves a fixed list of page fragments to a ViewPager in the order they were added. Tab titles
 * are chosen purely by position.
 */
package obvelor.com.mangaauto.ui.main.library

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import obvelor.com.mangaauto.R

class HomePagerAdapter(manager: FragmentManager, private val mContext : Context) : FragmentPagerAdapter(manager) {
	private val fragments : MutableList<Fragment> = mutableListOf()

	/**
	 * Nothing is notified here, so HomeFragment adds all pages before the adapter is set on the
	 * pager.
	 */
	fun addFragments(listFragment : MutableList<Fragment>) {
		fragments.addAll(listFragment)
	}

	override fun getItem(i: Int): Fragment {
		return fragments[i]
	}

	override fun getCount(): Int {
		return fragments.size
	}

	/**
	 * Titles depend on position, not page type. For example, position 2 reads as the download tab,
	 * and positions past 2 get an empty title.
	 */
	override fun getPageTitle(position: Int): CharSequence {
		return when (position) {
			0 -> mContext.getString(R.string.tab_recent)
			1 -> mContext.getString(R.string.tab_favorite)
			2 -> mContext.getString(R.string.tab_download)
			else -> ""
		}
	}

}
