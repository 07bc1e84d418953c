/*
 * Dagger members injector for LoadChapworker. create and the constructor only store the three
 * providers. Nothing is fetched until injectMembers, which calls each provider once and writes the
 * results straight into the worker's fields. A fresh get() happens on every injection, so whether
 * workers share a DAO or scraper instance depends on how each provider is scoped.
 */
package obvelor.com.mangaauto.domain.worker;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.domain.provider.MangaScraper;

/**
 * Each provider feeds the LoadChapworker field named like it, without the Provider suffix.
 */
public final class LoadChapworkerMembersInjector implements MembersInjector<LoadChapworker> {
    private final Provider<MangaDao> mangaRepositoryProvider;
    private final Provider<ChapterDao> chapterRepositoryProvider;
    private final Provider<MangaScraper> scraperProvider;

    public LoadChapworkerMembersInjector(
            Provider<MangaDao> mangaRepositoryProvider,
            Provider<ChapterDao> chapterRepositoryProvider,
            Provider<MangaScraper> scraperProvider) {
        // These asserts run only with Java assertions enabled; without them, a null provider is
        // kept and fails with a NullPointerException at injection time.
        assert mangaRepositoryProvider != null;
        this.mangaRepositoryProvider = mangaRepositoryProvider;
        assert chapterRepositoryProvider != null;
        this.chapterRepositoryProvider = chapterRepositoryProvider;
        assert scraperProvider != null;
        this.scraperProvider = scraperProvider;
    }

    public static MembersInjector<LoadChapworker> create(
            Provider<MangaDao> mangaRepositoryProvider,
            Provider<ChapterDao> chapterRepositoryProvider,
            Provider<MangaScraper> scraperProvider) {
        return new LoadChapworkerMembersInjector(mangaRepositoryProvider, chapterRepositoryProvider, scraperProvider);
    }

    @Override
    public void injectMembers(LoadChapworker instance) {
        // Rejects a null target before any provider is called, so no dependency is created for
        // nothing.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in order; if a later provider throws, the earlier fields stay assigned.
        instance.mangaRepository = mangaRepositoryProvider.get();
        instance.chapterRepository = chapterRepositoryProvider.get();
        instance.scraper = scraperProvider.get();
    }
}
