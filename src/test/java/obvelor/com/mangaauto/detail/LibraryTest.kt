/*
 * Checks the three Library tabs against the local store. First, one manga is favourited and
 * opened, another is only opened, and a chapter of the first is flagged downloaded with a page
 * file written where CachePaths places it. Each tab is then emptied through its own action:
 * removing a recent entry, unticking a favourite, and deleting a download. Finally, the remaining
 * recent row opens the chapter screen. The helpers find a tab's LibraryFragment by listType among
 * HomeFragment's child fragments and read titles off the rows the RecyclerView has laid out, so
 * every check polls with await.
 */
package obvelor.com.mangaauto.detail

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.domain.downloader.service.CachePaths
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.library.HomeFragment
import obvelor.com.mangaauto.ui.main.library2.LibraryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class LibraryTest : DetailHost() {

    /** The Library screen's tab of [listType] (1 recent, 2 favourite, 3 downloaded), once it is there. */
    private fun tab(listType: Int): View? =
            (current as AppCompatActivity).supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)
                    ?.childFragmentManager?.fragments?.filterIsInstance<LibraryFragment>()?.firstOrNull { it.listType == listType }?.view

    /**
     * A hidden list counts as empty, and only the children attached at that moment are returned; a
     * null anywhere in the chain also gives an empty list.
     */
    private fun rows(listType: Int): List<View> = tab(listType)?.findViewById<RecyclerView>(R.id.rv_data)?.let { rv ->
        if (rv.visibility != View.VISIBLE) emptyList() else (0 until rv.childCount).map { rv.getChildAt(it) }
    } ?: emptyList()

    private fun titles(listType: Int) = rows(listType).map { it.findViewById<TextView>(R.id.tv_manga_title).text.toString() }

    /**
     * first throws when no laid-out row has that title.
     */
    private fun row(listType: Int, title: String) = rows(listType).first { it.findViewById<TextView>(R.id.tv_manga_title).text == title }

    @Test
    fun libraryListsRecentFavoriteAndDownloadedMangas() {
        openFromHome("Blade of Dawn")
        current.findViewById<View>(R.id.btn_favorite).performClick()
        val blade = mangaUrl("blade-of-dawn")
        assertTrue(await { storedManga(blade).isFavorite })
        back()
        tapText("Paper Moon Cafe")
        // Opening this manga last puts it ahead of Blade of Dawn in the recent tab, as the later
        // check expects.
        assertTrue(await { current is ChapterActivity && chapterRows().isNotEmpty() })
        back()
        // A chapter of Blade of Dawn on disk, as the downloader leaves it.
        val chapter = storedChapters(storedManga(blade)).first()
        io { store.chapterRepository.update(chapter.apply { isDownloaded = true }) }
        // One page file is written in the chapter folder so that deleting the download has
        // something to remove.
        val dir = File(CachePaths(app).getChapterDir(chapter)).apply { mkdirs() }
        File(dir, "1.png").writeText("page")

        current.findViewById<View>(R.id.nav_library).performClick()
        assertTrue(await { titles(1) == listOf("Paper Moon Cafe", "Blade of Dawn") })
        row(1, "Paper Moon Cafe").findViewById<View>(R.id.btn_more).performClick()
        pickMenuItem(app.getString(R.string.delete_recent_manga))
        assertTrue(await { titles(1) == listOf("Blade of Dawn") })
        // Removing the recent entry clears the stored isRecent flag, not just the row.
        assertFalse(storedManga(mangaUrl("paper-moon-cafe")).isRecent)

        tapText(app.getString(R.string.tab_favorite))
        assertTrue(await { titles(2) == listOf("Blade of Dawn") })
        row(2, "Blade of Dawn").findViewById<CheckBox>(R.id.cb_favorite).performClick()
        // Once its only favourite is unticked, the tab shows its no_data_view.
        assertTrue(await { tab(2)!!.findViewById<View>(R.id.no_data_view).visibility == View.VISIBLE })
        assertFalse(storedManga(blade).isFavorite)

        tapText(app.getString(R.string.tab_download))
        assertTrue(await { titles(3) == listOf("Blade of Dawn") })
        row(3, "Blade of Dawn").findViewById<View>(R.id.btn_more).performClick()
        pickMenuItem(app.getString(R.string.delete_downloaded_manga))
        assertTrue(await { tab(3)!!.findViewById<View>(R.id.no_data_view).visibility == View.VISIBLE })
        // Deleting the downloaded manga removes the chapter folder and clears every chapter's
        // isDownloaded flag.
        assertFalse(dir.exists())
        assertFalse(storedChapters(storedManga(blade)).any { it.isDownloaded })

        tapText(app.getString(R.string.tab_recent))
        // Blade of Dawn is still in the recent tab after its favourite and its download are gone.
        row(1, "Blade of Dawn").performClick()
        assertTrue(await { current is ChapterActivity })
        // The chapter screen's action bar shows the manga's title.
        assertEquals("Blade of Dawn", (current as AppCompatActivity).supportActionBar!!.title)
    }
}
