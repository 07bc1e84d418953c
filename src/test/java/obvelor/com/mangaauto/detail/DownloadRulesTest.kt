/*
 * Tests the page-download pieces on their own: CachePaths for where pages are saved, DiskCache for
 * the response cache under the external cache directory, and ImageDownloader for loading queued
 * pages from a SiteServer. waitFor polls a condition every 20 ms for up to ten seconds and then
 * checks it once more. Each loader is restarted before pages are enqueued. The loaders and servers
 * are stopped in finally blocks, so they stop even when a wait fails.
 */
package obvelor.com.mangaauto.detail

import java.io.File
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.downloader.DiskCache
import obvelor.com.mangaauto.domain.downloader.ImageDownloader
import obvelor.com.mangaauto.domain.downloader.Md5Utils
import obvelor.com.mangaauto.domain.downloader.service.CachePaths
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import obvelor.com.mangaauto.resetSingletons
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import site.SiteServer

@RunWith(RobolectricTestRunner::class)
class DownloadRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetSingletons()

    private fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        return done()
    }

    @Test
    fun downloadedPagesGoUnderTheMangaAndChapterIds() {
        // Paths are rooted at the external files directory "files". A manga with id 5 maps to
        // root/5/ with a trailing slash, chapter 12 of it maps to root/5/12 without one, and a
        // page is named after its URL's last segment.
        val paths = CachePaths(app)
        val root = app.getExternalFilesDir("files")!!.absolutePath
        assertEquals("$root/5/", paths.getMangaDir(HTManga().apply { id = 5 }))
        assertEquals("$root/5/12", paths.getChapterDir(HTChap().apply { idManga = 5; id = 12 }))
        assertEquals(File("$root/5/12/p1.jpg"), paths.getImageFile(HTImage(0, "http://site/img/a/p1.jpg", 5, 12)))
        // For another URL the file only has to lie inside the chapter directory; its name is not
        // pinned.
        assertTrue(paths.getImageFile(HTImage(0, "http://site/x.png", 5, 12)).path.startsWith(paths.getChapterDir(HTChap().apply { idManga = 5; id = 12 })))
    }

    @Test
    fun theDiskCacheKeepsAResponseUnderTheMd5OfItsUrlUntilRemoved() {
        val cache = DiskCache(app)
        val url = "http://site/img/a/1.png"
        val bytes = byteArrayOf(1, 2, 3, 4)
        // An OkHttp response built in memory with a four-byte body of type image/png.
        val response = Response.Builder().request(Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1).code(200)
                .message("OK").body(bytes.toResponseBody("image/png".toMediaType())).build()
        assertFalse(cache.contains(url))
        cache.put(url, response)
        // Comparing the entries of /proc/self/fd before and after twenty contains calls checks
        // that lookups do not each leave a file descriptor open.
        val openFiles = File("/proc/self/fd").list()!!.size
        repeat(20) { assertTrue(cache.contains(url)) }
        assertTrue(File("/proc/self/fd").list()!!.size < openFiles + 20)
        val file = cache.getFile(url)
        // The entry file is the MD5 of the URL plus ".0", under image_disk_cache in the external
        // cache directory.
        assertEquals(File(app.externalCacheDir, "image_disk_cache/" + Md5Utils.md5(url) + ".0"), file)
        assertArrayEquals(bytes, file.readBytes())
        // remove takes a file name, not a URL; it returns true for the entry and false for
        // "journal".
        assertTrue(cache.remove(file.name))
        assertFalse(cache.contains(url) || file.exists())
        assertFalse(cache.remove("journal"))

        // writeTo is expected to write the buffer's bytes to a file at 9/8/2.png under the files
        // directory.
        val target = File(app.getExternalFilesDir("files"), "9/8/2.png")
        cache.writeTo(Buffer().write(bytes), target)
        assertArrayEquals(bytes, target.readBytes())
    }

    @Test
    fun withoutItsDirectoryTheDiskCacheHoldsNothingAndAPageFailsToLoad() {
        // A plain file sits where the cache directory goes; the page is then expected to end as
        // LOAD_INTERRUPTED.
        val blocker = File(app.externalCacheDir, "image_disk_cache")
        blocker.writeText("a file where the cache directory goes")
        val server = SiteServer.start(0)
        val loader = ImageDownloader(app, DiskCache(app))
        val page = HTImage(0, server.baseUrl() + "/img/blade-of-dawn/s1/c1/1.png", 1, 1)
        try {
            loader.restart()
            loader.enqueue(page)
            assertTrue(waitFor { page.status == HTImage.LOAD_INTERRUPTED })
        } finally {
            loader.stop()
            server.stop()
            // The blocking file is removed so that the next test finds the cache path free.
            blocker.delete()
        }
    }

    @Test
    fun everyPageQueuedAfterARestartLoads() {
        val server = SiteServer.start(0)
        val loader = ImageDownloader(app, DiskCache(app))
        // Four pages of chapter 3 on server 1; only the first is queued before the second restart.
        val pages = (1..4).map { HTImage(0, server.baseUrl() + "/img/blade-of-dawn/s1/c3/$it.png", 1, 3) }
        try {
            loader.restart()
            loader.enqueue(pages[0])
            assertTrue(waitFor { pages[0].status == HTImage.READY })
            // The next chapter: the loader starts over and its pages are queued at once.
            loader.restart()
            pages.drop(1).forEach { loader.enqueue(it) }
            // All four must be READY, including the one loaded before the restart.
            assertTrue(waitFor { pages.all { it.status == HTImage.READY } })
        } finally {
            loader.stop()
            server.stop()
        }
    }

    @Test
    fun aRetriedPageIsFetchedAgain() {
        // Starting and then stopping a server leaves a port with nothing listening, so the first
        // load ends as LOAD_INTERRUPTED; a server is later started on the same port.
        val gone = SiteServer.start(0)
        val port = gone.port()
        gone.stop()
        val loader = ImageDownloader(app, DiskCache(app))
        loader.restart()
        val page = HTImage(0, "http://127.0.0.1:$port/img/blade-of-dawn/s1/c1/1.png", 1, 1)
        loader.enqueue(page)
        assertTrue(waitFor { page.status == HTImage.LOAD_INTERRUPTED })

        val server = SiteServer.start(port)
        try {
            // The interrupted page, queued again as urgent, must now load from the restarted
            // server.
            loader.enqueueUrgent(page)
            assertTrue(waitFor { page.status == HTImage.READY })
            // The page's uri points to the saved file, which must exist.
            assertTrue(File(page.uri!!.path!!).exists())
            // A page already loaded is dropped from the cache and fetched again.
            loader.enqueueUrgent(page)
            assertTrue(waitFor { page.status == HTImage.READY })
            assertTrue(File(page.uri!!.path!!).exists())
        } finally {
            loader.stop()
            server.stop()
        }
    }
}
