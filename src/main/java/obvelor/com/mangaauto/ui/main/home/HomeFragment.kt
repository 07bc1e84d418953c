/*
 * Hosts the home screen's tabbed pager. After the activity is created, it builds four page
 * fragments, hands them to a HomePagerAdapter and binds the pager to the tab strip. The order in
 * which pages are added must match the index-based titles in HomePagerAdapter.getPageTitle, or tab
 * labels will not line up with their pages.
 */
package obvelor.com.mangaauto.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.common.android.ui.extensions.obtainViewModel
import kotlinx.android.synthetic.main.fragment_home.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.main.home.diff.MangaListFragment
import obvelor.com.mangaauto.ui.main.home.latest.LatestFragment
import obvelor.com.mangaauto.ui.main.home.popular.PopularFragment
import obvelor.com.mangaauto.ui.main.home.drawer.GenreFragment

class HomeFragment : BaseFragment() {

    private lateinit var viewModel: HomeViewModel
    private lateinit var listFragment: MutableList<Fragment>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel(HomeViewModel::class.java, false)
        val homePagerAdapter = HomePagerAdapter(childFragmentManager, requireContext())
        // Position 0 is MangaListFragment, 1 Popular, 2 Latest and 3 Genre; getPageTitle labels
        // them top, popular, latest and genres by those same indexes.
        listFragment = mutableListOf()
        listFragment.add(MangaListFragment())
        listFragment.add(PopularFragment())
        listFragment.add(LatestFragment())
        listFragment.add(GenreFragment())
        homePagerAdapter.addFragments(listFragment)
        pager_home.adapter = homePagerAdapter
        // With four pages, a limit of 3 keeps every page other than the current one retained, so
        // switching tabs does not recreate them.
        pager_home.offscreenPageLimit = 3
        // Passing true makes the tabs refresh their titles when the adapter's data set changes.
        tab_home.setupWithViewPager(pager_home, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
