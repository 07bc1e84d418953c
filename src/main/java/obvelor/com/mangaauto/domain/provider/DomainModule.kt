/*
 * Factory methods that build the scraper and the download manager. The download manager is
 * assembled from a scraper and three DAOs, all of which the caller supplies.
 */
package obvelor.com.mangaauto.domain.provider

import android.app.Application
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

class DomainModule {
    /**
     * Creates a new MangaScraper on every call, because nothing is cached here.
     */
    fun provideDownloader(app: Application): MangaScraper {
        return MangaScraper(app)
    }

    fun provideDownloadService(app: Application, scraper: MangaScraper, mangaRepository: MangaDao, chapterRepository: ChapterDao, imageRepository: ImageDao): DownloadManager {
        return DownloadManager(app, scraper, mangaRepository, chapterRepository, imageRepository)
    }
}
