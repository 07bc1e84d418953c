/*
 * Front end for chapter downloads: it builds one CachePaths, DownloadNotifier and
 * ChapterDownloader, passes queue, start and stop calls to the downloader, and handles deletions.
 * Both delete methods remove the cached files first and then change the chapter rows.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import io.reactivex.functions.Consumer
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.provider.MangaScraper
import java.io.File

class DownloadManager(
        private val context: Context,
        private val scraper: MangaScraper,
        private val mangaRepository: MangaDao,
        val chapterRepository: ChapterDao,
        private val imageRepository: ImageDao
) {
    private val cachePaths = CachePaths(context)
    private val notifier: DownloadNotifier = DownloadNotifier(context)
    private val worker: ChapterDownloader = ChapterDownloader(context,
            cachePaths, scraper, mangaRepository, chapterRepository, imageRepository, notifier)

    fun queueChapters(chapters: List<HTChap>) {
        worker.enqueueChapters(chapters)
    }

    fun start() {
        worker.start()
    }

    fun stop() {
        worker.stop()
    }

    fun deleteChapter(chapter: HTChap) {
        val dir = cachePaths.getChapterDir(chapter)
        deleteRecursively(File(dir))
        chapter.isDownloaded = false
        chapterRepository.update(chapter)
    }

    /**
     * The database work runs in the subscriber after the files are gone. take(1) handles only the
     * first list of downloaded chapters that is emitted; each chapter is marked not downloaded
     * before the list is passed to delete.
     */
    fun deleteManga(manga: HTManga) {
        deleteRecursively(File(cachePaths.getMangaDir(manga)))

        chapterRepository.getDownloadedByMangaId(manga.id).take(1).subscribe(object : Consumer<List<HTChap>> {
            override fun accept(t: List<HTChap>) {
                t.forEach {
                    it.isDownloaded = false
                }
                chapterRepository.delete(t)
            }
        })
    }

    /**
     * Deletes depth first, removing children before their directory, because File.delete does not
     * remove a directory that still has entries; a plain file is simply deleted.
     */
    fun deleteRecursively(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()) {
                deleteRecursively(child)
            }
        }
        fileOrDirectory.delete()
    }
}
