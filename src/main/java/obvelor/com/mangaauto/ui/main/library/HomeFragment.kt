/*
 * Builds the library screen as a tabbed pager. Once the activity exists, it gets the shared
 * HomeViewModel and creates LibraryFragment pages for types 1 and 2. A type 3 page is added only
 * when downloads are enabled in Config. The pages go into a HomePagerAdapter, and the tab strip is
 * bound to the pager.
 */
package obvelor.com.mangaauto.ui.main.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.common.android.ui.extensions.obtainViewModel
import kotlinx.android.synthetic.main.fragment_home.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.main.home.HomeViewModel
import obvelor.com.mangaauto.ui.main.library2.LibraryFragment

class HomeFragment : BaseFragment() {
	private lateinit var viewModel: HomeViewModel
	private lateinit var listFragment: MutableList<Fragment>

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_home, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		viewModel = obtainViewModel(HomeViewModel::class.java, false)
		val pagerAdapter = HomePagerAdapter(childFragmentManager, requireContext())
		listFragment = mutableListOf()
		// library types: 1 recent, 2 favorite, 3 download
		listFragment.add(LibraryFragment.newInstance(1))
		listFragment.add(LibraryFragment.newInstance(2) )
		// When the download page is added, it always lands at index 2, which is the position
		// HomePagerAdapter titles as the download tab.
		if (Config.instance.downloadEnable) {
			listFragment.add(LibraryFragment.newInstance(3) )
		}
		pagerAdapter.addFragments(listFragment)
		pager_home.adapter = pagerAdapter
		// With at most three pages and a limit of three, every page stays alive, so switching tabs
		// never destroys a LibraryFragment.
		pager_home.offscreenPageLimit = 3
		// Tab labels come from HomePagerAdapter.getPageTitle. Passing true makes the tabs rebuild
		// if the adapter reports a data change.
		tab_home.setupWithViewPager(pager_home, true)
	}
}
