/*
 * Runs the chapter detail screen against the test site with data stored beforehand, and checks
 * three rules. Chapters fetched from the site merge with the stored ones per group. A screen
 * reused through a new intent takes the new manga's servers. An adult title asks for the
 * configured code before it shows. DetailHost provides the steps for opening screens and waiting
 * on background work, and io reaches Room off the main thread.
 */
package obvelor.com.mangaauto.detail

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DetailRulesTest : DetailHost() {

    @Test
    fun storedChaptersMergeWithEachStreamFromTheSite() {
        launch()
        val url = mangaUrl("iron-harbor")
        // Stored before: the first chapter of each stream, one of them read, and the user's favourite and server.
        val id = io { store.mangaRepository.insert(HTManga().apply { this.url = url; title = "Iron Harbor"; isFavorite = true; serverReading = 21 }) }
        // The last argument sets the chapter's group, 1 or 21, which is matched later through
        // it.group.
        io { store.chapterRepository.insert(listOf(HTChap("Ch.1: Fog", "$url/s1/c1", "2024-03-15", 1).apply { idManga = id; isRead = true },
                HTChap("Ch.1: Fog", "$url/s21/c1", "2024-03-16", 21).apply { idManga = id })) }

        // The intent carries only the URL and title, so the stored id, favourite flag and server
        // must be found by URL.
        val detail = openByIntent(HTManga().apply { this.url = url; title = "Iron Harbor" })
        // The screen shows only server 21's list, newest first. Meanwhile the store grows to five
        // rows: three in group 1 and two in group 21, with the two stored chapters kept rather
        // than duplicated.
        assertTrue(await { chapterRows().map { it.text.toString() } == listOf("Ch.2: The Cranes", "Ch.1: Fog") && storedChapters(HTManga().apply { this.id = id }).size == 5 })
        assertEquals("Server 21", detail.findViewById<Spinner>(R.id.spinner_sever).selectedItem)
        val stored = storedChapters(storedManga(url))
        assertEquals(mapOf(1 to listOf("Ch.1: Fog", "Ch.2: The Cranes", "Ch.3: Strike"), 21 to listOf("Ch.1: Fog", "Ch.2: The Cranes")),
                stored.groupBy { it.group }.mapValues { (_, chapters) -> chapters.map { it.title }.sorted() })
        // The read flag stored before the fetch must survive the merge.
        assertTrue(stored.single { it.group == 1 && it.title == "Ch.1: Fog" }.isRead)
        val manga = storedManga(url)
        // The summary comes only from the site, so its presence shows that the stored row was
        // updated in place, keeping its id, favourite flag and server.
        assertTrue(manga.id == id && manga.isFavorite && manga.serverReading == 21 && manga.summary!!.startsWith("Dock workers"))

        // Opening it again adds nothing: no stream got longer.
        back()
        openByIntent(HTManga().apply { this.url = url; title = "Iron Harbor" })
        assertTrue(await { chapterRows().isNotEmpty() })
        // The extra settle gives any late write time to land before the count is checked.
        settle(500)
        assertEquals(5, storedChapters(manga).size)
    }

    @Test
    fun anotherMangaWithFewerServersOpenedOverTheScreenKeepsItsOwnServers() {
        val detail = openFromHome("Blade of Dawn")
        // The cafe, stored just before with its chapters, was last read on a server 2 that the site no longer lists.
        val url = mangaUrl("paper-moon-cafe")
        val id = io { store.mangaRepository.insert(HTManga().apply { this.url = url; title = "Paper Moon Cafe"; serverReading = 2 }) }
        io { store.chapterRepository.insert(listOf("Grand Opening", "Latte Art War", "Closing Time").mapIndexed { i, t ->
            HTChap("Ch.${i + 1}: $t", "$url/s1/c${i + 1}", "2023-09-01", 1).apply { idManga = id } }) }
        // The new intent is delivered to the same ChapterActivity through its controller instead
        // of starting another screen; controllers holds controllers of any activity, hence the
        // unchecked cast.
        @Suppress("UNCHECKED_CAST")
        (controllers.last() as ActivityController<ChapterActivity>).newIntent(
                Intent(app, ChapterActivity::class.java).putExtra("manga", HTManga().apply { this.url = url; title = "Paper Moon Cafe" }))
        assertTrue(await { chapterRows().map { it.text.toString() } == listOf("Ch.3: Closing Time", "Ch.2: Latte Art War", "Ch.1: Grand Opening") })
        val spinner = detail.findViewById<Spinner>(R.id.spinner_sever)
        // Only the server the site lists is offered and selected, although the stored
        // serverReading is 2.
        assertEquals(listOf("Server 1"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals(0, spinner.selectedItemPosition)
    }

    @Test
    fun anAdultTitleAsksForTheConfiguredCodeAndAWrongOneIsRefused() {
        // Sets the Key18 value of the served config before the app starts.
        server.setConfig("Key18", "open-sesame")
        launch()
        val manga = HTManga().apply { url = mangaUrl("velvet-nights"); title = "Velvet Nights" }
        val refused = openByIntent(manga)
        val gate = alert()
        // A wrong code must bring the invalid-code toast and finish the screen.
        gate.findViewById<EditText>(R.id.edt_adult_code)!!.setText("123456")
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(300)
        assertEquals(app.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(refused.isFinishing)

        val allowed = openByIntent(manga)
        val asked = alert()
        assertTrue(asked !== gate)
        // The surrounding spaces and the case differ from the configured code, yet the code is
        // accepted.
        asked.findViewById<EditText>(R.id.edt_adult_code)!!.setText(" OPEN-SESAME ")
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(300)
        assertFalse(allowed.isFinishing || asked.isShowing)

        // Once the code was given, the gate stays open.
        val gates = ShadowDialog.getShownDialogs().count { it is AlertDialog }
        openByIntent(manga)
        assertTrue(await { chapterRows().isNotEmpty() })
        settle(500)
        assertEquals(gates, ShadowDialog.getShownDialogs().count { it is AlertDialog })
    }
}
