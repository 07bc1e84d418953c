/*
 * Fills the scraper and the chapter, image and manga repository fields of the ChapterViewModel in
 * this package from four stored Providers. The providers are fixed at construction, through the
 * constructor or create, and each injectMembers call takes a value from every provider, in the
 * order the fields are assigned.
 */
package obvelor.com.mangaauto.ui.page.core;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.domain.provider.MangaScraper;

public final class PageViewMembersInjector implements MembersInjector<ChapterViewModel> {
    private final Provider<MangaScraper> useCaseProvider;
    private final Provider<ChapterDao> chapterDaoProvider;
    private final Provider<ImageDao> imageDaoProvider;
    private final Provider<MangaDao> mangaDaoProvider;

    /**
     * Each Provider has its own type, so passing arguments in the wrong order fails to compile
     * rather than mixing up fields.
     */
    public PageViewMembersInjector(Provider<MangaScraper> useCaseProvider,
            Provider<ChapterDao> chapterDaoProvider,
            Provider<ImageDao> imageDaoProvider,
            Provider<MangaDao> mangaDaoProvider) {
        assert useCaseProvider != null;
        this.useCaseProvider = useCaseProvider;
        assert chapterDaoProvider != null;
        this.chapterDaoProvider = chapterDaoProvider;
        assert imageDaoProvider != null;
        this.imageDaoProvider = imageDaoProvider;
        assert mangaDaoProvider != null;
        this.mangaDaoProvider = mangaDaoProvider;
    }

    /**
     * Static factory that forwards its arguments unchanged to the constructor.
     */
    public static MembersInjector<ChapterViewModel> create(
            Provider<MangaScraper> useCaseProvider,
            Provider<ChapterDao> chapterDaoProvider,
            Provider<ImageDao> imageDaoProvider,
            Provider<MangaDao> mangaDaoProvider) {
        return new PageViewMembersInjector(useCaseProvider, chapterDaoProvider, imageDaoProvider,
                mangaDaoProvider);
    }


    @Override
    public void injectMembers(ChapterViewModel instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A fresh get() on each call; whether objects are shared depends on each provider's
        // binding.
        instance.scraper = useCaseProvider.get();
        instance.chapterRepository = chapterDaoProvider.get();
        instance.imageRepository = imageDaoProvider.get();
        instance.mangaRepository = mangaDaoProvider.get();
    }

}
