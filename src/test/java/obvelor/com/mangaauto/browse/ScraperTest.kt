/*
 * Calls MangaScraper directly, without any screen, against a SiteServer, with Config pointed at
 * the server's base URL before each test, and checks what each page kind yields and how each
 * failure is reported. Streams are read by blocking: blockingFirst for data, error() for the one
 * error a failing stream ends with. allPages follows each page's tag, the next page's URL, until
 * it is null, collecting the titles page by page.
 */
package obvelor.com.mangaauto.browse

import android.content.Context
import android.net.ConnectivityManager
import io.reactivex.Flowable
import obvelor.com.mangaauto.AppHost
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.data.util.TaggedArray
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.data.db.entity.HTManga
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The scraper's reading of each page kind the site serves, and its failures. */
class ScraperTest : AppHost() {
    private lateinit var base: String

    @Before
    fun pointConfigAtServer() {
        base = server.baseUrl()
        // Each test builds its MangaScraper after this, so the scraper reads this base URL.
        Config.getInstance("{\"BaseUrl\":\"$base\"}")
    }

    /**
     * awaitTerminalEvent blocks until the stream ends; single() fails the test unless exactly one
     * error came, so a stream that completes normally also fails.
     */
    private fun <T> Flowable<T>.error(): Throwable = test().apply { awaitTerminalEvent() }.errors().single()

    @Suppress("UNCHECKED_CAST")
    private val TaggedArray.mangas get() = array as List<HTManga>

    /** Follows the paging bar from [url] to the last page; the pages' titles in order. */
    private fun allPages(url: String, load: (String) -> Flowable<TaggedArray>): List<List<String>> {
        val pages = ArrayList<List<String>>()
        var next: String? = url
        while (next != null) {
            val page = load(next).blockingFirst()
            pages.add(page.mangas.map { it.title!! })
            // A null tag marks the last page and ends the loop.
            next = page.tag
        }
        return pages
    }

    @Test
    fun homePageGivesPopularLatestAndGenres() {
        val scraper = MangaScraper(app)
        // Six popular items, with url and imageUrl made absolute against the base URL.
        val popular = scraper.popularUpdates.blockingFirst()
        assertEquals(listOf("Star Garden", "Blade of Dawn", "Paper Moon Cafe", "Velvet Nights", "Whispering Pines",
                "Iron Harbor"), popular.map { it.title })
        assertEquals("$base/manga/star-garden", popular[0].url)
        assertEquals("$base/cover/star-garden.png", popular[0].imageUrl)

        val latest = scraper.getLatestReleases().blockingFirst()
        assertEquals(7, latest.size)
        // On the home page's latest block the chapter text is held in time.
        assertEquals(listOf("Star Garden", "$base/manga/star-garden", "Ch.4: Bloom"),
                listOf(latest[0].title, latest[0].url, latest[0].time))

        val genres = scraper.genres.blockingFirst()
        assertEquals(9, genres.size)
        // The genre count comes back as text, not a number.
        assertEquals(listOf("Action", "$base/genre/action", "2"), listOf(genres[0].title, genres[0].url, genres[0].mangaCount))
    }

    @Test
    fun listPagesFollowThePagingBarToTheLastPage() {
        val scraper = MangaScraper(app)
        assertEquals(listOf(listOf("Star Garden", "Iron Harbor", "Blade of Dawn"),
                listOf("Laugh Track", "Velvet Nights", "Paper Moon Cafe"), listOf("Whispering Pines")),
                allPages(MangaScraper.latestUrl) { scraper.getMangaListPage(it) })
        val latest = scraper.getMangaListPage(MangaScraper.latestUrl).blockingFirst()
        // Page 1's tag is the absolute URL of page 2.
        assertEquals("$base/latest?page=2", latest.tag)
        assertEquals(listOf("$base/manga/star-garden", "$base/cover/star-garden.png", "2024-05-20", "Ch.4: Bloom"),
                latest.mangas[0].let { listOf(it.url, it.imageUrl, it.time, it.info1) })

        assertEquals(listOf(listOf("Star Garden", "Paper Moon Cafe", "Velvet Nights")),
                allPages("${MangaScraper.genreUrl}/romance") { scraper.getMangaListPageDetailed(it) })
        val star = scraper.getMangaListPageDetailed("${MangaScraper.genreUrl}/romance").blockingFirst().mangas[0]
        // The detailed page gives the rating as a Double, the genres in info1 and the status in
        // info2.
        assertEquals(listOf(4.8, "Fantasy, Romance", "Ongoing"), listOf(star.rate, star.info1, star.info2))

        assertEquals(listOf(listOf("Blade of Dawn", "Iron Harbor", "Laugh Track"), listOf("Star Garden")),
                allPages("$base/search?status=ongoing&orderby=title") { scraper.getSearchResults(it) })
        val found = scraper.getSearchResults("$base/search?q=star+garden").blockingFirst()
        // A single page of results has no next-page tag.
        assertNull(found.tag)
        assertEquals(listOf("Star Garden", "2100 votes", 4.8, "Aki Morita", "Fantasy, Romance", "Ongoing"),
                found.mangas[0].let { listOf(it.title, it.vote, it.rate, it.info1, it.info2, it.info3) })
    }

    @Test
    fun pagesItCannotParseFail() {
        val scraper = MangaScraper(app)
        // A page without items or paging bar is an empty list page with no next page.
        for (page in listOf(scraper.getMangaListPage("$base/manga/star-garden"), scraper.getMangaListPageDetailed("$base/manga/star-garden"))) {
            // A manga page parses as a list with no items and a null tag instead of failing.
            assertEquals(listOf(0, null), page.blockingFirst().let { listOf(it.mangas.size, it.tag) })
        }
        // A search without a match fails with a plain Exception rather than a MangaException.
        val none = scraper.getSearchResults("$base/search?q=no+such+title").error()
        assertFalse(none is MangaException)
        // Its message is still the cannot-connect string, so it reads as a connection error.
        assertEquals(app.getString(R.string.cannot_connect_server), none.message)
        // A missing page is an HTTP error, read as the server being unreachable.
        assertEquals(app.getString(R.string.cannot_connect_server),
                scraper.getMangaListPageDetailed("$base/genre/none/none").error().message)

        // A home page without the home blocks: each block reports its own error.
        Config.getInstance("{\"BaseUrl\":\"$base/latest\"}")
        // Built after the new config, this scraper reads the latest page as its home page.
        val other = MangaScraper(app)
        // Each home block fails separately with its own message rather than one error for the
        // whole page.
        assertEquals(app.getString(R.string.no_popular), other.popularUpdates.error().message)
        assertEquals(app.getString(R.string.no_latest_manga), other.getLatestReleases().error().message)
        assertEquals(app.getString(R.string.no_genres), other.genres.error().message)
    }

    @Test
    fun noConnectionFails() {
        // With the server stopped, connections are refused while the device still reports a
        // network, which gives type 1.
        server.stop()
        val scraper = MangaScraper(app)
        val home = scraper.popularUpdates.error() as MangaException
        // The home page reports main_page_fail, list pages cannot_connect_server.
        assertEquals(listOf(1, app.getString(R.string.main_page_fail)), listOf(home.type, home.message))
        val list = scraper.getMangaListPageDetailed(MangaScraper.genreUrl).error() as MangaException
        assertEquals(listOf(1, app.getString(R.string.cannot_connect_server)), listOf(list.type, list.message))
        assertEquals(app.getString(R.string.cannot_connect_server),
                scraper.getMangaListPage(MangaScraper.latestUrl).error().message)

        // With no network at all the device check fails first, as type 2.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Makes the shadow ConnectivityManager report no active network.
        shadowOf(cm).setActiveNetworkInfo(null)
        // The same scraper picks up the new network state without being rebuilt, so the check runs
        // on each call.
        assertEquals(2, (scraper.popularUpdates.error() as MangaException).type)
        assertEquals(2, (scraper.getMangaListPageDetailed(MangaScraper.genreUrl).error() as MangaException).type)
    }
}
