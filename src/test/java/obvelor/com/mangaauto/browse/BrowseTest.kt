/*
 * Drives MainActivity's home tabs, the search form and the list screens they open through real
 * taps against a SiteServer, and reads what each list shows by binding its adapter's rows off
 * screen. byViews, byLatest and byTitle hold the title orders the assertions expect. The helpers
 * chain: home() and tab() pick a fragment, list() its RecyclerView, rows() or titles() read it,
 * scrollToEnd loads every page and open() follows a tap into ChapterActivity. Every wait goes
 * through settle with a time limit, so a missing result fails an assertion instead of hanging.
 */
package obvelor.com.mangaauto.browse

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.AppHost
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.list.MangaListFragment as RankListFragment
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.HomeFragment
import obvelor.com.mangaauto.ui.main.home.diff.MangaListFragment
import obvelor.com.mangaauto.ui.main.home.drawer.GenreFragment
import obvelor.com.mangaauto.ui.main.home.latest.LatestFragment
import obvelor.com.mangaauto.ui.main.home.popular.PopularFragment
import obvelor.com.mangaauto.ui.main.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import site.SiteServer

/** Browsing the stand-in site from the home tabs and the search screen. */
class BrowseTest : AppHost() {
    /**
     * Expected order of the top tab by default and of the popular grid, which shows only its first
     * six.
     */
    private val byViews = listOf("Star Garden", "Blade of Dawn", "Paper Moon Cafe", "Velvet Nights",
            "Whispering Pines", "Iron Harbor", "Laugh Track")
    /**
     * Expected order of the latest grid and of the paged latest list.
     */
    private val byLatest = listOf("Star Garden", "Iron Harbor", "Blade of Dawn", "Laugh Track",
            "Velvet Nights", "Paper Moon Cafe", "Whispering Pines")
    /**
     * Alphabetical order, from Blade of Dawn to Whispering Pines, which the top tab shows after
     * the sort spinner changes.
     */
    private val byTitle = byViews.sorted()

    /**
     * Finds the home tab by its class-name tag, the same tag MainActivity.showTab gives each tab.
     */
    private fun home(): HomeFragment {
        val main = launch() as MainActivity
        return main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name) as HomeFragment
    }

    /**
     * single() fails the test if the home fragment holds no child fragment of type T, or more than
     * one.
     */
    private inline fun <reified T : Fragment> HomeFragment.tab(): T =
            childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Each list under test is found by the shared rv_data id; view!! fails if the fragment's view
     * is not created.
     */
    private fun Fragment.list(): RecyclerView = view!!.findViewById(R.id.rv_data)

    /** The texts each row of the list's adapter binds (a loading row has none). */
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.rows(): List<List<String>> {
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A new holder is created and bound for every position, so all items in the adapter are
        // read, including those not laid out on screen.
        return (0 until a.itemCount).map { i ->
            val holder = a.createViewHolder(this, a.getItemViewType(i))
            a.bindViewHolder(holder, i)
            texts(holder.itemView)
        }.filter { it.isNotEmpty() }
    }

    /**
     * Checks visibility rather than isShown as AppHost.visibleTexts does, because these holders
     * are never attached to a window and isShown would be false for them.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * A row's first text is taken as its title, so this relies on the title view being the first
     * visible text in the row layout.
     */
    private fun RecyclerView.titles() = rows().map { it.first() }

    /** Keeps scrolling to the list's end, as a reader does while pages load, until it holds [count] titles. */
    private fun RecyclerView.scrollToEnd(count: Int) = settle(10_000) {
        // Scrolling to the last item each round lets the list ask for its next page; the stop
        // condition is an exact count, so a page added twice makes this time out.
        scrollToPosition(adapter!!.itemCount - 1)
        titles().size == count
    }

    /** Taps the laid-out row at [position] and returns the manga the detail screen was started with. */
    private fun RecyclerView.open(position: Int): String {
        // The row has to be laid out before findViewHolderForAdapterPosition can return it, hence
        // the scroll and the short settle.
        scrollToPosition(position)
        settle(300)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // settle follows started activities, so the ChapterActivity the tap asks for is created
        // while it waits.
        assertTrue(settle(10_000) { current is ChapterActivity })
        return current.intent.getParcelableExtra<HTManga>("manga")!!.title!!
    }

    /** Takes the fragment's view down and builds it again, as a return from the back stack does. */
    private fun Fragment.recreateView() {
        // commitNow runs each transaction at once, so the detach destroys the view and the attach
        // builds a new one before settle lets it reload.
        fragmentManager!!.beginTransaction().detach(this).commitNow()
        fragmentManager!!.beginTransaction().attach(this).commitNow()
        settle(300)
    }

    /** Waits for all pages of [fragment]'s list, recreates its view and checks the list shows each title once. */
    private fun recreatedListShowsOnce(fragment: Fragment, titles: List<String>) {
        // Waits for a first page before scrolling, so scrollToEnd starts from a filled list.
        assertTrue(settle(10_000) { fragment.list().titles().size >= 3 })
        assertTrue(fragment.list().scrollToEnd(titles.size))
        fragment.recreateView()
        assertTrue(settle(10_000) { fragment.list().titles().size >= 3 })
        settle(1000)
        // Compared as a prefix, since the rebuilt list may hold fewer pages than before; a page
        // added on top of the restored items would break the order and fail.
        assertEquals(titles.take(fragment.list().titles().size), fragment.list().titles())
    }

    /**
     * Offline state is read from offline_view's visibility alone.
     */
    private fun View.isOffline() = findViewById<View>(R.id.offline_view).visibility == View.VISIBLE

    @Test
    fun topTabLoadsSortsPagesAndOpensManga() {
        val top = home().tab<MangaListFragment>()
        val list = top.list()
        assertTrue(settle(10_000) { list.titles().size >= 3 })
        // Only the first three are checked here, as the wait above guarantees no more than that.
        assertEquals(byViews.take(3), list.titles().take(3))
        assertTrue(list.scrollToEnd(7))
        assertEquals(byViews, list.titles())

        // Spinner position 3 switches to title order; waiting for byTitle[0] at the top and then
        // for exactly seven titles shows the list was replaced, not appended to.
        top.requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).setSelection(3)
        assertTrue(settle(10_000) { list.titles().firstOrNull() == byTitle[0] })
        assertTrue(list.scrollToEnd(7))
        assertEquals(byTitle, list.titles())

        // byTitle[1] is Iron Harbor while byViews[1] was Blade of Dawn, so this shows the tap
        // opens the re-sorted row, not the old one at that position.
        assertEquals(byTitle[1], list.open(1))
    }

    @Test
    fun popularAndLatestGridsOpenMangaAndMoreOpensThePagedLatestList() {
        val home = home()
        val popular = home.tab<PopularFragment>().list()
        val latest = home.tab<LatestFragment>()
        // Popular stops at six of the seven titles while latest shows all seven, neither needing a
        // scroll.
        assertTrue(settle(10_000) { popular.titles().size == 6 && latest.list().titles().size == 7 })
        assertEquals(byViews.take(6), popular.titles())
        assertEquals(byLatest, latest.list().titles())
        assertEquals(byViews[2], popular.open(2))
        assertEquals(byLatest[1], latest.list().open(1))

        // btn_more opens ListMangaActivity titled Latest, which pages through the same latest
        // order.
        latest.requireView().findViewById<View>(R.id.btn_more).performClick()
        assertTrue(settle(10_000) { current is ListMangaActivity })
        assertEquals("Latest", (current as ListMangaActivity).supportActionBar!!.title)
        val more = current.findViewById<RecyclerView>(R.id.rv_data)
        assertTrue(settle(10_000) { more.titles().size >= 3 })
        assertTrue(more.scrollToEnd(7))
        assertEquals(byLatest, more.titles())
        // The last row only exists after the final page has loaded, so opening it checks positions
        // past the first page.
        assertEquals(byLatest[6], more.open(6))
    }

    @Test
    fun genresTabShowsCountsAndOpensTheGenreList() {
        val genres = home().tab<GenreFragment>().list()
        // Nine genre rows, each reading as the genre's name followed by its title count.
        assertTrue(settle(10_000) { genres.rows().size == 9 })
        assertEquals(listOf("Action", "2"), genres.rows()[0])
        assertEquals(listOf("Romance", "3"), genres.rows()[7])

        // Row 7 is Romance, whose three titles fit on one page of its list screen.
        genres.scrollToPosition(7)
        settle(300)
        genres.findViewHolderForAdapterPosition(7)!!.itemView.performClick()
        assertTrue(settle(10_000) { current is ListMangaActivity })
        assertEquals("Romance", (current as ListMangaActivity).supportActionBar!!.title)
        val list = current.findViewById<RecyclerView>(R.id.rv_data)
        assertTrue(settle(10_000) { list.titles().size == 3 })
        assertEquals(listOf("Star Garden", "Paper Moon Cafe", "Velvet Nights"), list.titles())
        assertEquals("Paper Moon Cafe", list.open(1))
    }

    @Test
    fun searchBuildsTheQueryFromTheFormAndPagesTheResults() {
        val main = launch() as MainActivity
        main.findViewById<View>(R.id.nav_search).performClick()
        settle(300)
        val form = main.supportFragmentManager.findFragmentByTag(SearchFragment::class.java.name)!!.view!!
        fun chip(list: Int, label: String) = form.findViewById<RecyclerView>(list).let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { (it.findViewById<TextView>(R.id.search_order)).text == label }
        }
        fun search(): RecyclerView {
            val before = controllers.size
            form.findViewById<View>(R.id.btn_search).performClick()
            assertTrue(settle(10_000) { controllers.size > before && current is ListMangaActivity })
            return current.findViewById(R.id.rv_data)
        }

        // The surrounding spaces are expected to be trimmed and the inner space sent as + in the
        // query.
        form.findViewById<EditText>(R.id.edt_title).setText(" star garden ")
        form.findViewById<EditText>(R.id.edt_author).setText("Aki")
        chip(R.id.rv_search_order, "Rating").performClick()
        chip(R.id.rv_search_genres, "Fantasy").performClick()
        chip(R.id.rv_search_genres, "Romance").performClick()
        form.findViewById<View>(R.id.cb_ongoing).performClick()
        var results = search()
        // The chips map to lower-case genre names joined by a comma, the ongoing box to
        // status=ongoing and Rating to orderby=rating; the list screen receives the whole URL as
        // the url_rank extra.
        assertEquals(server.baseUrl() + "/search?q=star+garden&autart=Aki&genres=fantasy,romance&status=ongoing&orderby=rating",
                current.intent.getStringExtra("url_rank"))
        assertTrue(settle(10_000) { results.titles() == listOf("Star Garden") })

        // Ongoing titles by name: two pages of results.
        form.findViewById<EditText>(R.id.edt_title).setText("")
        // Emptying both fields and tapping the two genre chips again leaves only ongoing set, with
        // A-Z as the new order.
        form.findViewById<EditText>(R.id.edt_author).setText("")
        chip(R.id.rv_search_genres, "Fantasy").performClick()
        chip(R.id.rv_search_genres, "Romance").performClick()
        chip(R.id.rv_search_order, "A-Z").performClick()
        results = search()
        assertTrue(settle(10_000) { results.titles().size >= 3 })
        // One scroll to the end is enough: the four results come in a page of three and a page of
        // one.
        results.scrollToPosition(results.adapter!!.itemCount - 1)
        assertTrue(settle(10_000) { results.titles().size == 4 })
        assertEquals(listOf("Blade of Dawn", "Iron Harbor", "Laugh Track", "Star Garden"), results.titles())

        // No match: the scraper fails the empty result, and the list says an error occurred.
        form.findViewById<EditText>(R.id.edt_title).setText("no such title")
        results = search()
        assertTrue(settle(10_000) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_occur) })
        // The failure leaves no item, not even a loading row, in the adapter.
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun recreatedViewsShowTheirListsAndFiltersOnce() {
        val home = home()
        recreatedListShowsOnce(home.tab<MangaListFragment>(), byViews)

        home.tab<LatestFragment>().requireView().findViewById<View>(R.id.btn_more).performClick()
        assertTrue(settle(10_000) { current is ListMangaActivity })
        recreatedListShowsOnce((current as ListMangaActivity).supportFragmentManager.fragments
                .filterIsInstance<RankListFragment>().single(), byLatest)

        // The home fragment's activity is the MainActivity whose search tab is opened next.
        val main = home.activity as MainActivity
        main.findViewById<View>(R.id.nav_search).performClick()
        settle(300)
        val search = main.supportFragmentManager.findFragmentByTag(SearchFragment::class.java.name)!!
        // Counts come from the adapter, so chips are counted whether laid out or not.
        fun chips(list: Int) = search.view!!.findViewById<RecyclerView>(list).adapter!!.itemCount
        val genres = chips(R.id.rv_search_genres)
        search.recreateView()
        // After recreation the order chips must still match the filter_rank array and the genre
        // chips the earlier count, so neither list is filled a second time.
        assertEquals(app.resources.getStringArray(R.array.filter_rank).size, chips(R.id.rv_search_order))
        assertEquals(genres, chips(R.id.rv_search_genres))
    }

    @Test
    fun unreachableSiteShowsEachTabOfflineAndRetryLoadsOnceItIsBack() {
        // A server started on port 0 and stopped again leaves a port on which nothing listens, so
        // connections to it are refused.
        val closed = SiteServer.start(0)
        val port = closed.port()
        closed.stop()
        // The app's config now gives the closed port as BaseUrl, so every home tab loads from it.
        server.setConfig("BaseUrl", "http://127.0.0.1:$port")
        val home = home()
        val tabs = listOf(home.tab<MangaListFragment>(), home.tab<PopularFragment>(), home.tab<LatestFragment>(),
                home.tab<GenreFragment>())
        // All four tabs must show their own offline view, each with the cannot-connect message.
        assertTrue(settle(10_000) { tabs.all { it.requireView().isOffline() } })
        tabs.forEach {
            assertEquals(app.getString(R.string.cannot_connect_server),
                    it.requireView().findViewById<TextView>(R.id.tv_error_mess).text.toString())
        }

        // Starting a server on the same port makes the same BaseUrl reachable, so the retry needs
        // no config change.
        val site = SiteServer.start(port)
        try {
            for (tab in tabs) {
                tab.requireView().findViewById<View>(R.id.btn_try_again).performClick()
                // The tab's class name labels the assertion, so a failure names the tab whose
                // retry did not load.
                assertTrue(tab.javaClass.simpleName, settle(10_000) { !tab.requireView().isOffline() && tab.list().rows().isNotEmpty() })
            }
        } finally {
            // Stopped in finally, so a failing tab does not leave the port bound for later tests.
            site.stop()
        }
    }
}
