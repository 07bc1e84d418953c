/*
 * Hosts a two-page tabbed pager. Once the activity exists, onActivityCreated fills a
 * FakePagerAdapter with two manga list fragments, attaches it to the ViewPager and links the
 * TabLayout, so each tab takes its title from the adapter.
 */
package obvelor.com.mangaauto.ui.fake.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.fake.main.firebase.FbMangaListFragment
import obvelor.com.mangaauto.ui.fake.main.mymanga.FbMangaListFragment as MyMangaFragment

class FakeHomeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fake_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // childFragmentManager makes the pages children of this fragment, so they are saved and
        // restored along with it.
        val adapter =
            FakePagerAdapter(
                childFragmentManager,
                requireContext()
            )

        // Insertion order sets page order, and getPageTitle relies on it: position 0 is the
        // library list and position 1 is the second list.
        val list = mutableListOf<Fragment>()
        list.add(FbMangaListFragment())
        list.add(MyMangaFragment())
        adapter.addFragments(list)

        // The adapter must be set before setupWithViewPager, so that the tabs are built from its
        // count and titles.
        requireView().findViewById<ViewPager>(R.id.pager_fake_home).adapter = adapter

        val tabs = requireView().findViewById<TabLayout>(R.id.tab_fake_home)
        val vp = requireView().findViewById<ViewPager>(R.id.pager_fake_home)
        // Passing true makes the tabs rebuild whenever the adapter reports a data-set change.
        tabs.setupWithViewPager(vp, true)
    }
}
