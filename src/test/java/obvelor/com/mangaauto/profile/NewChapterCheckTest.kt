/*
 * Tests the scheduled new-chapter check as a reader meets it. Each test favourites a manga through
 * the real screens, may add a chapter on the test server, then starts the unique work
 * "check_new_chapter" by hand through WorkManagerImpl. It then compares the stored chapter count
 * with the count read before the run and inspects the notifications the run posted, so the
 * favourite must exist and the count must be taken first.
 */
package obvelor.com.mangaauto.profile

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.ExecutionListener
import androidx.work.impl.WorkManagerImpl
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicBoolean

class NewChapterCheckTest : ProfileHost() {

    /**
     * A getter, so each read asks Robolectric's shadow NotificationManager again and sees
     * notifications posted since the last read.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Favourites Blade of Dawn from its page, as a reader does, and comes back to the main screen. */
    private fun favouriteFromTheHomeList() {
        tapRow("Blade of Dawn")
        settle { current is ChapterActivity }
        // Waits until opening the page has added the manga to recents, before the favourite button
        // is touched.
        settle { store.mangaRepository.getRecents().blockingFirst().isNotEmpty() }
        settle(300)
        current.findViewById<View>(R.id.btn_favorite).performClick()
        settle { store.mangaRepository.getFavorites().blockingFirst().isNotEmpty() }
        leave()
    }

    /** Runs the app's scheduled check the way WorkManager does once the period is due. */
    private fun runScheduledCheck() {
        // single() fails unless exactly one work entry is registered under this unique name when
        // the check is run.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("check_new_chapter").get().single()
        val workManager = WorkManagerImpl.getInstance(app)
        val done = AtomicBoolean()
        // The listener is added before startWork so a run that ends quickly cannot be missed.
        workManager.processor.addExecutionListener(ExecutionListener { id, _ -> if (id == work.id.toString()) done.set(true) })
        workManager.startWork(work.id.toString())
        assertTrue(settle(10000) { done.get() })
        // The entry must still be ENQUEUED afterwards, that is scheduled again rather than ended
        // or cancelled.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfoById(work.id).get().state)
    }

    private fun storedChapters(manga: HTManga) = store.chapterRepository.getByMangaId(manga.id).blockingFirst()

    @Test
    fun newChapterOfAFavouriteIsStoredAndItsNotificationOpensTheManga() {
        launchMain()
        favouriteFromTheHomeList()
        val manga = store.mangaRepository.getFavorites().blockingFirst().single()
        val before = storedChapters(manga).size
        server.addChapter("blade-of-dawn", 1, "Second Dawn")

        runScheduledCheck()
        val stored = storedChapters(manga)
        assertEquals(before + 1, stored.size)
        // The stored title carries a "Ch.5: " prefix, and its group matches the 1 given to
        // addChapter.
        assertTrue(stored.any { it.title == "Ch.5: Second Dawn" && it.group == 1 })
        val notification = notifications.single()
        assertEquals("Blade of Dawn", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.new_chapter), notification.extras.getString(Notification.EXTRA_TEXT))

        // Sends the notification's PendingIntent as a tap would; it must open the chapter screen
        // for the same manga, matched by url.
        notification.contentIntent.send()
        assertTrue(settle { current is ChapterActivity && visibleTexts().contains("Ch.5: Second Dawn") })
        assertEquals(manga.url, current.intent.getParcelableExtra<HTManga>("manga")!!.url)
    }

    @Test
    fun favouritesWithoutNewChaptersPostNothing() {
        launchMain()
        favouriteFromTheHomeList()
        val manga = store.mangaRepository.getFavorites().blockingFirst().single()
        val before = storedChapters(manga).size

        runScheduledCheck()
        assertEquals(before, storedChapters(manga).size)
        assertTrue(notifications.isEmpty())
    }
}
