/*
 * Exercises the reader fragment against the test site. It covers paged mode with its seek bar and
 * progress label, turning the chapter by dragging past either end, webtoon mode in a RecyclerView,
 * and a page's failure, retry and progress display. loaded polls until the chapter's page list is
 * non-empty and every page is READY. The second test points a chapter's pages at a port where
 * nothing listens, then starts a server on that same port so that the retry succeeds.
 */
package obvelor.com.mangaauto.detail

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.PageFragment
import obvelor.com.mangaauto.ui.page.ReaderPagerAdapter
import obvelor.com.mangaauto.ui.page.core.PageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import site.SiteServer
import java.util.concurrent.Executors

class ReaderTest : DetailHost() {

    private fun PageFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * The isNotEmpty check matters because all is true on an empty list.
     */
    private fun PageFragment.loaded() = await { htChap.listImage.isNotEmpty() && htChap.listImage.all { it.status == HTImage.READY } }

    @Test
    fun aChapterReadsPagedAndWebtoonAndOverScrollTurnsTheChapter() {
        openFromHome("Blade of Dawn")
        val url = mangaUrl("blade-of-dawn")
        tapText("Ch.1: The Oath")
        val reader = reader()
        val pager = reader.requireView().findViewById<ViewPager>(R.id.pager_image)
        val seekBar = reader.requireView().findViewById<SeekBar>(R.id.seekbar_page)
        assertTrue(reader.loaded())
        assertEquals(3, pager.adapter!!.count)
        // With three pages the seek bar runs from 0 to 2, shown as 1/3 to 3/3.
        assertEquals(2, seekBar.max)
        assertEquals("1/3", reader.text(R.id.tv_progress))
        val first = pageView(reader, 0)!!
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.image_view).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.progress_container).visibility)
        // Given again with a page put before them, the pages keep their views, each at its new position.
        val pages = reader.htChap.listImage.toList()
        // A blank HTImage goes in front, shifting every real page up by one.
        val added = listOf(HTImage()) + pages
        (pager.adapter as ReaderPagerAdapter).setPages(added)
        frames(pager)
        // Sorting the laid-out PageViews by left edge gives pager order, so this compares every
        // view's page with the new list.
        assertEquals(added, views(pager).filterIsInstance<PageView>().sortedBy { it.left }.map { it.page })
        (pager.adapter as ReaderPagerAdapter).setPages(pages)
        // The original three pages are restored before the seek bar and drag steps.
        frames(pager)

        // Progress 2 is the last index, so the pager moves to page 3.
        seekBar.progress = 2
        frames(pager)
        assertEquals(2, pager.currentItem)
        assertEquals("3/3", reader.text(R.id.tv_progress))

        // Pulling past the last page opens the next chapter, and that is stored as read and reading.
        drag(pager, -pager.width * 0.6f, 0f)
        // The negative x drag of 60% of the width pulls past the last page.
        assertTrue(await { reader.text(R.id.tv_chapter_title) == "Ch.2: Iron Rain" && reader.loaded() })
        assertEquals("1/3", reader.text(R.id.tv_progress))
        frames(pager)
        await { storedManga(url).let { m -> storedChapters(m).any { it.group == 1 && it.title == "Ch.2: Iron Rain" && it.isRead && it.id == m.chapReading } } }
        val manga = storedManga(url)
        val second = storedChapters(manga).first { it.group == 1 && it.title == "Ch.2: Iron Rain" }
        assertTrue(second.isRead)
        assertEquals(second.id, manga.chapReading)

        // A positive drag on the first page goes back one chapter.
        drag(pager, pager.width * 0.6f, 0f)
        assertTrue(await { reader.text(R.id.tv_chapter_title) == "Ch.1: The Oath" && reader.loaded() })

        // Webtoon mode lists the pages in a column and a pull past the bottom turns the chapter.
        reader.requireView().findViewById<CheckBox>(R.id.cb_webtoon).performClick()
        settle(300)
        val list = reader.requireView().findViewById<RecyclerView>(R.id.rv_image)
        // In webtoon mode both the pager and the bottom bar are hidden, and the pages live in
        // rv_image.
        assertEquals(View.GONE, pager.visibility)
        assertEquals(View.GONE, reader.requireView().findViewById<View>(R.id.view_bottom_actionbar).visibility)
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(await { pageView(reader, 0)?.findViewById<View>(R.id.imageScaleView)?.visibility == View.VISIBLE })
        // The list has to sit at its last item before a pull past the bottom can count.
        list.scrollToPosition(2)
        settle(300)
        // The negative y drag of 60% of the list height pulls past the bottom.
        drag(list, 0f, -list.height * 0.6f)
        assertTrue(await { reader.text(R.id.tv_chapter_title) == "Ch.2: Iron Rain" && reader.loaded() })
    }

    @Test
    fun aPageShowsItsDownloadPercentageAndLoadsAgainThroughItsRetry() {
        // Port 0 asks for a free port; stopping the server right away leaves that port unanswered
        // until a server is started on it again.
        val gone = SiteServer.start(0)
        val port = gone.port()
        gone.stop()
        openFromHome("Blade of Dawn")
        val manga = storedManga(mangaUrl("blade-of-dawn"))
        val chapter = storedChapters(manga).first { it.group == 1 && it.title == "Ch.3: The Mountain Gate" }
        // Four pages of chapter 3 are stored at the dead port, so every load fails.
        io { store.imageRepository.insert((1..4).map { HTImage(0, "http://127.0.0.1:$port/img/blade-of-dawn/s1/c3/$it.png", manga.id, chapter.id) }).blockingFirst() }
        tapText("Ch.3: The Mountain Gate")
        val reader = reader()
        val page = reader.htChap.listImage[0]
        // A failed load leaves the page LOAD_INTERRUPTED, and its view shows the retry button.
        assertTrue(await { page.status == HTImage.LOAD_INTERRUPTED })
        val view = pageView(reader, 0)!!
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.retry_button).visibility)

        // The new server takes the same port, so the retried request now reaches it.
        val back = SiteServer.start(port)
        try {
            view.findViewById<Button>(R.id.retry_button).performClick()
            assertTrue(await { page.status == HTImage.READY })
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.image_view).visibility)
            assertEquals(View.GONE, view.findViewById<View>(R.id.retry_button).visibility)
        } finally {
            // The server is stopped even if an assertion fails, so later pages at this port fail
            // again.
            back.stop()
        }

        // While a page downloads, the share read so far reaches its view.
        val download = Executors.newSingleThreadExecutor()
        download.submit { page.setStatusValue(HTImage.DOWNLOAD_IMAGE) }.get()
        settle(200)
        // 512 bytes of 2048 give 25%.
        download.submit { page.update(512, 2048, false) }.get()
        settle(200)
        download.shutdown()
        assertEquals("25%", view.findViewById<TextView>(R.id.progress_text).text.toString())

        // A view showing its retry, bound again to a page that is ready (as the list reuses views), shows no retry.
        val other = pageView(reader, 1)!!
        // The second page's load failed at the dead port, so its view shows the retry button.
        assertTrue(await { other.findViewById<View>(R.id.retry_button).visibility == View.VISIBLE })
        page.status = HTImage.READY
        // Binding a view that shows retry to a READY page must hide the button.
        other.bind(null, page, false, null)
        assertEquals(View.GONE, other.findViewById<View>(R.id.retry_button).visibility)
    }
}
