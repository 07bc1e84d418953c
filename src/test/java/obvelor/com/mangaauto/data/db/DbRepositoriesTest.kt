/*
 * Exercises the Room-backed manga, chapter and image DAOs from DbModule in one scenario that
 * inserts, reads back, updates and deletes, all against one database built on the Robolectric
 * application. Writes go through io, which runs them on a single worker thread and blocks for the
 * result. Reads block on their first emission, and some are moved to Schedulers.io. The steps
 * depend on one another: ids returned by inserts feed the later queries, and the chapters and
 * pages read back are the objects later updated. After each test the database is closed, the
 * worker is shut down and singletons are reset.
 */
package obvelor.com.mangaauto.data.db

import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import obvelor.com.mangaauto.data.db.dao2.DbModule
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.resetSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbRepositoriesTest {
    private val module = DbModule()
    private val db = module.provideAppDb(RuntimeEnvironment.getApplication())
    private val mangas = module.provideMangaDao(db)
    private val chapters = module.provideChapterDao(db)
    private val images = module.provideImageDao(db)
    /**
     * A single thread, so writes submitted through io run one at a time in submission order.
     */
    private val worker = Executors.newSingleThreadExecutor()

    // Room refuses the main thread, which is the test's thread under Robolectric
    private fun <T> io(block: () -> T): T = worker.submit(Callable { block() }).get()

    /**
     * Runs after each test; the database and worker belong to this test instance and are released
     * here.
     */
    @After
    fun close() {
        db.close()
        worker.shutdown()
        resetSingletons()
    }

    @Test
    fun mangaWithChaptersAndImagesIsStoredReadBackAndUpdated() {
        // The id passed in is 0; the test uses the id that insert returns instead.
        val favorite = HTManga(0L, "Fav", "https://site/manga/fav", "https://site/fav.jpg", "today").apply {
            isFavorite = true
            isRecent = false
            // The map has an empty key and value between two entries; all three must come back, in
            // an equal map, when the favourites are read.
            details = linkedMapOf("Author(s)" to "Someone", "" to "", "Status" to "Ongoing")
        }
        val recent = HTManga(0L, "Recent", "https://site/manga/recent", null, null)
        val favoriteId = io { mangas.insert(favorite) }
        val recentId = io { mangas.insert(recent) }
        io { chapters.insert(listOf(
            HTChap(0L, "Chapter 1", "https://site/manga/fav/1", "mon", favoriteId).apply { isDownloaded = true },
            HTChap(0L, "Chapter 2", "https://site/manga/fav/2", "tue", favoriteId),
            HTChap(0L, "Other 1", "https://site/manga/recent/1", "wed", recentId))) }
        // Sorted by id so the query's row order does not matter; insert order gives Chapter 1 the
        // lower id.
        val stored = chapters.getByMangaId(favoriteId).blockingFirst().sortedBy { it.id }
        assertEquals(listOf("Chapter 1", "Chapter 2"), stored.map { it.title })
        // Destructuring takes the first two items of a list just checked to hold exactly two.
        val (first, second) = stored
        // This insert is reactive and returns the new ids, so it is subscribed on Schedulers.io
        // rather than run through io.
        val imageIds = images.insert(listOf(
            HTImage(0L, "https://img/1.jpg", favoriteId, first.id),
            HTImage(0L, "https://img/2.jpg", favoriteId, first.id)))
            .subscribeOn(Schedulers.io()).blockingFirst()
        assertEquals(2, imageIds.size)

        val favorites = mangas.getFavorites().blockingFirst()
        assertEquals(listOf(favoriteId), favorites.map { it.id })
        assertEquals("https://site/manga/fav", favorites[0].url)
        assertEquals(linkedMapOf("Author(s)" to "Someone", "" to "", "Status" to "Ongoing"), favorites[0].details)
        assertEquals(listOf("Recent"), mangas.getRecents().blockingFirst().map { it.title })
        // A URL with no stored manga is expected to yield a manga whose id is 0, not an error.
        assertEquals(favoriteId, mangas.findByUrl("https://site/manga/fav").subscribeOn(Schedulers.io()).blockingGet().id)
        assertEquals(0L, mangas.findByUrl("https://site/manga/none").subscribeOn(Schedulers.io()).blockingGet().id)

        // Only the favourite's Chapter 1 was inserted with isDownloaded set, so exactly that manga
        // id comes back.
        val downloadedIds = chapters.getDownloadedMangaIds().blockingFirst()
        assertEquals(listOf(favoriteId), downloadedIds)
        assertEquals(listOf("Fav"), mangas.getByIds(downloadedIds).blockingFirst().map { it.title })
        assertEquals(listOf(first.id), chapters.getDownloadedByMangaId(favoriteId).blockingFirst().map { it.id })

        val pages = images.getByChapterId(first.id).blockingFirst().sortedBy { it.id }
        assertEquals(listOf("https://img/1.jpg", "https://img/2.jpg"), pages.map { it.url })
        assertEquals(setOf(first.id), pages.map { it.idChap }.toSet())
        // findByChapterId must return the same ids as getByChapterId, and nothing for the second
        // chapter, which got no images.
        assertEquals(pages.map { it.id }, images.findByChapterId(first.id).subscribeOn(Schedulers.io()).blockingFirst().map { it.id }.sorted())
        assertTrue(images.findByChapterId(second.id).subscribeOn(Schedulers.io()).blockingFirst().isEmpty())

        // The in-memory object still holds id 0, so the stored id is set before update; update
        // returns the changed row count, expected to be 1.
        favorite.id = favoriteId
        favorite.isFavorite = false
        favorite.chapReading = second.id
        assertEquals(1, io { mangas.update(favorite) })
        assertTrue(mangas.getFavorites().blockingFirst().isEmpty())
        assertEquals(second.id, mangas.getByUrl("https://site/manga/fav").blockingFirst().chapReading)

        second.isRead = true
        assertEquals(1, io { chapters.update(second) })
        first.isDownloaded = false
        io { chapters.delete(listOf(first)) }
        // After these writes no manga has a downloaded chapter, and the favourite's chapters read
        // back in id order show the flags set here.
        assertTrue(chapters.getDownloadedMangaIds().blockingFirst().isEmpty())
        val reread = chapters.getByMangaId(favoriteId).blockingFirst().sortedBy { it.id }
        assertFalse(reread[0].isDownloaded)
        assertTrue(reread[1].isRead)

        // Each page gets a local path built from its own id and the READY status; the whole list
        // is updated at once, and both fields must be read back.
        pages.forEach { it.offUrl = "/files/${it.id}.jpg"; it.status = HTImage.READY }
        io { images.update(pages) }
        val saved = images.getByChapterId(first.id).blockingFirst().sortedBy { it.id }
        assertEquals(pages.map { "/files/${it.id}.jpg" }, saved.map { it.offUrl })
        assertEquals(listOf(HTImage.READY, HTImage.READY), saved.map { it.status })
    }
}
