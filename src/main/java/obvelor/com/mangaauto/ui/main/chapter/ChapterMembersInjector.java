/*
 * Fills the injected fields of an existing ChapterViewModel from six stored Providers: a
 * MangaScraper, the manga, chapter and image DAOs, a DownloadManager and AppPreferences. The
 * providers are fixed once, through the constructor or create, and each injectMembers call pulls
 * one value from every provider and assigns it to its matching field on the given view model.
 */
package obvelor.com.mangaauto.ui.main.chapter;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.manager.AppPreferences;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;
import obvelor.com.mangaauto.domain.provider.MangaScraper;

public final class ChapterMembersInjector implements MembersInjector<ChapterViewModel> {
    /**
     * Supplies the scraper field, not a field named after this provider.
     */
    private final Provider<MangaScraper> useCaseProvider;
    private final Provider<MangaDao> mangaDaoProvider;
    private final Provider<ChapterDao> chapterDaoProvider;
    private final Provider<ImageDao> imageDaoProvider;
    private final Provider<DownloadManager> downloadServiceProvider;
    /**
     * Supplies the appManager field with AppPreferences.
     */
    private final Provider<AppPreferences> dataManagerProvider;

    /**
     * The asserts check only when Java assertions are enabled; without them a null provider is
     * stored and fails with a NullPointerException at the first injectMembers call.
     */
    public ChapterMembersInjector(Provider<MangaScraper> useCaseProvider, Provider<MangaDao> mangaDaoProvider,
            Provider<ChapterDao> chapterDaoProvider,
            Provider<ImageDao> imageDaoProvider,
            Provider<DownloadManager> downloadServiceProvider,
            Provider<AppPreferences> dataManagerProvider) {
        assert useCaseProvider != null;
        this.useCaseProvider = useCaseProvider;
        assert mangaDaoProvider != null;
        this.mangaDaoProvider = mangaDaoProvider;
        assert chapterDaoProvider != null;
        this.chapterDaoProvider = chapterDaoProvider;
        assert imageDaoProvider != null;
        this.imageDaoProvider = imageDaoProvider;
        assert downloadServiceProvider != null;
        this.downloadServiceProvider = downloadServiceProvider;
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
    }

    /**
     * Static factory that passes its arguments, in the same order, straight to the constructor.
     */
    public static MembersInjector<ChapterViewModel> create(
            Provider<MangaScraper> useCaseProvider,
            Provider<MangaDao> mangaDaoProvider,
            Provider<ChapterDao> chapterDaoProvider,
            Provider<ImageDao> imageDaoProvider,
            Provider<DownloadManager> downloadServiceProvider,
            Provider<AppPreferences> dataManagerProvider) {
        return new ChapterMembersInjector(useCaseProvider, mangaDaoProvider, chapterDaoProvider, imageDaoProvider, downloadServiceProvider, dataManagerProvider);
    }


    @Override
    public void injectMembers(ChapterViewModel instance) {
        // A null target fails fast with this message before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // Each get() runs once per call, in this order; whether a new or shared object comes back
        // depends on how that provider is bound.
        instance.scraper = useCaseProvider.get();
        instance.mangaRepository = mangaDaoProvider.get();
        instance.chapterRepository = chapterDaoProvider.get();
        instance.imageRepository = imageDaoProvider.get();
        instance.downloadManager = downloadServiceProvider.get();
        instance.appManager = dataManagerProvider.get();
    }

}
