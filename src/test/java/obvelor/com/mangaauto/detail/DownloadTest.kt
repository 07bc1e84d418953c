/*
 * Drives the chapter downloader end to end: the test picks chapters on the detail screen, presses
 * download, and then runs the DownloadService the app asked to start. Afterwards it checks the
 * page files on disk, the chapters' stored flags, the final notification and each row's delete
 * button. runStartedService must follow the click, because it takes the next started-service
 * intent recorded by the shadow application and fails if there is none. A second case puts a page
 * the server lacks into one chapter's page list, and checks that this chapter stays unmarked and
 * that the notification reports an error.
 */
package obvelor.com.mangaauto.detail

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.domain.downloader.service.CachePaths
import obvelor.com.mangaauto.domain.downloader.service.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class DownloadTest : DetailHost() {

    /** Runs the service the app started as the system would, until it stops itself. */
    private fun runStartedService() {
        // Taking the recorded intent consumes it, and the null check proves the click really asked
        // for the service.
        val intent: Intent? = shadowOf(app).nextStartedService
        assertNotNull(intent)
        // onStartCommand receives flags 0 and start id 1, as a first start from the system would.
        val controller = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // The download runs asynchronously, so the test waits until the service reports it stopped
        // itself; only then are the files and flags final.
        assertTrue(settle(20000) { shadowOf(controller.get()).isStoppedBySelf })
        // Destroying the controller ends the service's lifecycle before the assertions begin.
        controller.destroy()
    }

    /**
     * The row is taken two parents above the chapter's title view, and the test treats its delete
     * button's visibility as the row's downloaded state.
     */
    private fun deleteButton(title: String): View =
            (chapterRows().first { it.text == title }.parent.parent as View).findViewById(R.id.btn_delete_chapter)

    @Test
    fun selectedChaptersDownloadToFilesAndReadWithTheServerDown() {
        openFromHome("Blade of Dawn")
        val manga = storedManga(mangaUrl("blade-of-dawn"))
        current.findViewById<View>(R.id.btn_download).performClick()
        settle(300)
        tapText("Ch.1: The Oath")
        tapText("Ch.2: Iron Rain")
        // Two taps in selection mode give the count 2 in the selection label.
        assertEquals("2 Selected chapters", views().first { it.id == R.id.tv_number_selected }.let { (it as TextView).text })
        views().first { it.id == R.id.btn_download_selected_chapter }.performClick()
        runStartedService()

        val paths = CachePaths(app)
        val downloaded = storedChapters(manga).filter { it.isDownloaded }
        assertEquals(setOf("Ch.1: The Oath", "Ch.2: Iron Rain"), downloaded.map { it.title }.toSet())
        // Each downloaded chapter's folder holds exactly three pages named by position; list()
        // returns null for a missing folder, which !! turns into a failure.
        downloaded.forEach { assertEquals(setOf("1.png", "2.png", "3.png"), File(paths.getChapterDir(it)).list()!!.toSet()) }
        // The notification is read by id 102, and its android.text extra carries the final
        // message.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(102)
        assertEquals(app.getString(R.string.download_complete), notification.extras.getCharSequence("android.text").toString())
        // The rows refresh asynchronously, so the test polls; chapter 3 was never selected, so its
        // button stays gone.
        assertTrue(await { listOf("Ch.1: The Oath", "Ch.2: Iron Rain").all { deleteButton(it).visibility == View.VISIBLE } })
        assertEquals(View.GONE, deleteButton("Ch.3: The Mountain Gate").visibility)

        // With the site gone, the downloaded chapter still reads, from its files.
        server.stop()
        tapText("Ch.1: The Oath")
        val reader = reader()
        // The server is down, so three READY pages can only have come from the files on disk.
        assertTrue(await { reader.htChap.listImage.size == 3 && reader.htChap.listImage.all { it.status == HTImage.READY } })
        assertTrue(reader.htChap.listImage.all { it.uri == null && File(it.offUrl).exists() })
        back()

        // Deleting the chapter's download removes its files and its flag.
        val first = downloaded.first { it.title == "Ch.1: The Oath" }
        deleteButton("Ch.1: The Oath").performClick()
        confirm()
        // Both the folder and the button are polled, because the deletion and the row refresh both
        // happen asynchronously.
        assertTrue(await { !File(paths.getChapterDir(first)).exists() && deleteButton("Ch.1: The Oath").visibility == View.GONE })
        // Deleting one chapter leaves the other downloaded chapter's folder in place.
        assertTrue(File(paths.getChapterDir(downloaded.first { it.title == "Ch.2: Iron Rain" })).exists())
        assertFalse(storedChapters(manga).first { it.id == first.id }.isDownloaded)
    }

    @Test
    fun aChapterWithAPageThatFailsIsNotMarkedDownloaded() {
        openFromHome("Blade of Dawn")
        val manga = storedManga(mangaUrl("blade-of-dawn"))
        val chapter = storedChapters(manga).first { it.title == "Ch.3: The Mountain Gate" }
        // The chapter's stored page list names a page the site lacks.
        io { store.imageRepository.insert(listOf("c3/1.png", "c99/2.png").map {
            // blockingFirst waits for the insert, so the rows are stored before the download is
            // started.
            HTImage(0, server.baseUrl() + "/img/blade-of-dawn/s1/" + it, manga.id, chapter.id) }).blockingFirst() }
        current.findViewById<View>(R.id.btn_download).performClick()
        settle(300)
        tapText("Ch.3: The Mountain Gate")
        views().first { it.id == R.id.btn_download_selected_chapter }.performClick()
        runStartedService()

        // One page that fails is enough to leave the chapter's flag false, even though its other
        // page exists.
        assertFalse(storedChapters(manga).first { it.id == chapter.id }.isDownloaded)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(102)
        // The same notification id now carries the error text instead of the completion text.
        assertEquals(app.getString(R.string.error_occur_download), notification.extras.getCharSequence("android.text").toString())
    }
}
