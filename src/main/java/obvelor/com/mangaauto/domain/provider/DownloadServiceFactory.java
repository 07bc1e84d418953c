/*
 * Dagger factory that assembles the DownloadManager from five dependencies: the Application, the
 * MangaScraper, and the manga, chapter and image DAOs. Each get call reads every provider afresh
 * and passes the results to DomainModule.provideDownloadService in that order. Whether the parts
 * are shared therefore depends on how the providers are scoped.
 */
package obvelor.com.mangaauto.domain.provider;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

public final class DownloadServiceFactory implements Factory<DownloadManager> {
    private final DomainModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<MangaScraper> downloaderProvider;
    private final Provider<MangaDao> mangaDaoProvider;
    private final Provider<ChapterDao> chapterDaoProvider;
    /**
     * Holds the ImageDao provider and is passed as the last argument.
     */
    private final Provider<ImageDao> pageDaoProvider;

    public DownloadServiceFactory(DomainModule module, Provider<Application> applicationProvider,
                                  Provider<MangaScraper> downloaderProvider, Provider<MangaDao> mangaDaoProvider,
                                  Provider<ChapterDao> chapterDaoProvider, Provider<ImageDao> pageDaoProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and fails with NullPointerException in get.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert downloaderProvider != null;
        this.downloaderProvider = downloaderProvider;
        assert mangaDaoProvider != null;
        this.mangaDaoProvider = mangaDaoProvider;
        assert chapterDaoProvider != null;
        this.chapterDaoProvider = chapterDaoProvider;
        assert pageDaoProvider != null;
        this.pageDaoProvider = pageDaoProvider;
    }

    @Override
    public DownloadManager get() {
        // Argument order must match provideDownloadService; a null result throws
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(module.provideDownloadService(applicationProvider.get(),
                        downloaderProvider.get(), mangaDaoProvider.get(), chapterDaoProvider.get(), pageDaoProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point equivalent to the constructor, with the same argument order.
     */
    public static Factory<DownloadManager> create(DomainModule module, Provider<Application> applicationProvider,
                                                  Provider<MangaScraper> downloaderProvider,
                                                  Provider<MangaDao> mangaDaoProvider,
                                                  Provider<ChapterDao> chapterDaoProvider,
                                                  Provider<ImageDao> pageDaoProvider) {
        return new DownloadServiceFactory(module, applicationProvider, downloaderProvider, mangaDaoProvider,
                chapterDaoProvider, pageDaoProvider);
    }
}
