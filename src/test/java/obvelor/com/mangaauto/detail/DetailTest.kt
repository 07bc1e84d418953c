/*
 * Drives the detail screen for Blade of Dawn, opened from the Home list, against the test site.
 * The first test checks the shown details. It then checks that switching the server spinner swaps
 * the chapter list and that the manga is stored as recent with the chapters of both servers. It
 * also checks that the favourite button writes through and how reading marks chapters. The second
 * test taps two chapters in quick succession and expects only the second to open and be recorded.
 */
package obvelor.com.mangaauto.detail

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import obvelor.com.mangaauto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DetailTest : DetailHost() {

    @Test
    fun openingAMangaShowsItsDetailsAndChaptersPerStream() {
        val detail = openFromHome("Blade of Dawn")
        val url = mangaUrl("blade-of-dawn")
        // The cover loads in the background, so the test waits until a drawable is set.
        assertTrue(await { detail.findViewById<ImageView>(R.id.img_cover).drawable != null })
        assertEquals("4.6", detail.findViewById<TextView>(R.id.tv_rating).text)
        val properties = detail.findViewById<LinearLayout>(R.id.properties_container)
        val shown = (0 until properties.childCount).map {
            properties.getChildAt(it).findViewById<TextView>(R.id.tv_label).text.toString() to
                    properties.getChildAt(it).findViewById<TextView>(R.id.tv_content).text.toString()
        }
        // Only these two properties are expected as rows, in this order.
        assertEquals(listOf("Author(s)" to "Aki Morita", "Status" to "Ongoing"), shown)
        assertEquals("Action, Adventure, Fantasy", detail.findViewById<TextView>(R.id.tv_genre_content).text)
        assertTrue(detail.findViewById<TextView>(R.id.tv_summary_content).text.startsWith("A swordsman wakes"))

        val spinner = detail.findViewById<Spinner>(R.id.spinner_sever)
        assertEquals(listOf("Server 1", "Server 2"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals(listOf("Ch.4: Dawn Breaks", "Ch.3: The Mountain Gate", "Ch.2: Iron Rain", "Ch.1: The Oath"),
                chapterRows().map { it.text.toString() })
        // Selecting position 1 shows server 2's two chapters, and the stored serverReading follows
        // the choice.
        spinner.setSelection(1)
        assertTrue(await { chapterRows().map { it.text.toString() } == listOf("Ch.2: Iron Rain", "Ch.1: The Oath") })

        assertTrue(await { storedManga(url).serverReading == 2 })
        val stored = storedManga(url)
        assertTrue(stored.id > 0 && stored.isRecent && !stored.isFavorite)
        // Six rows, four for server 1 and two for server 2, show that both lists are saved, not
        // only the one shown.
        assertEquals(6, storedChapters(stored).size)

        detail.findViewById<TextView>(R.id.btn_favorite).performClick()
        assertTrue(await { storedManga(url).isFavorite })
        assertTrue(await { detail.findViewById<TextView>(R.id.btn_favorite).isSelected })

        // Reading the first chapter of server 2 and then its second leaves the first shown as read.
        for (title in listOf("Ch.1: The Oath", "Ch.2: Iron Rain")) {
            tapText(title)
            reader()
            back()
        }
        // Both server 2 chapters end up read; the one that is not the chapter being read uses
        // read_chapter, while the chapter being read uses colorAccent.
        val colors = chapterRows().associate { it.text.toString() to it.currentTextColor }
        assertEquals(ContextCompat.getColor(app, R.color.read_chapter), colors["Ch.1: The Oath"])
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), colors["Ch.2: Iron Rain"])
        val read = storedChapters(storedManga(url)).filter { it.group == 2 }.sortedBy { it.title }
        assertTrue(read.all { it.isRead })
        // Sorted by title, the second item is Ch.2, which must be the stored chapReading.
        assertEquals(read[1].id, storedManga(url).chapReading)
        // Server 1's chapters share these titles but must stay unread.
        assertFalse(storedChapters(stored).any { it.group == 1 && it.isRead })
    }

    @Test
    fun aSecondChapterTappedBeforeTheFirstLoadsIsTheOneOpened() {
        openFromHome("Blade of Dawn")
        tapText("Ch.1: The Oath")
        // The second tap comes before the reader for the first chapter has opened.
        tapText("Ch.2: Iron Rain")
        assertEquals("Ch.2: Iron Rain", reader().htChap.title)
        val url = mangaUrl("blade-of-dawn")
        val chapters = storedChapters(storedManga(url)).filter { it.group == 1 }
        val second = chapters.first { it.title == "Ch.2: Iron Rain" }
        // The first chapter is not marked read or reading later on either.
        assertTrue(await { storedManga(url).chapReading == second.id })
        // Waits a further second and checks again, so that a late result for the first chapter
        // would show up here.
        settle(1000)
        assertEquals(second.id, storedManga(url).chapReading)
        assertFalse(storedChapters(storedManga(url)).first { it.title == "Ch.1: The Oath" && it.group == 1 }.isRead)
    }
}
