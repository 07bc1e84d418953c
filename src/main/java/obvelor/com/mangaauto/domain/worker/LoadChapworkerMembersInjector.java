package obvelor.com.mangaauto.domain.worker;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.domain.provider.MangaScraper;

/**
 * The provider names do not match the fields. dbProvider feeds mangaRepository, repoProvider feeds
 * chapterRepository, and domainProvider feeds dbService.
 */
public final class LoadChapworkerMembersInjector implements MembersInjector<LoadChapworker> {
    private final Provider<MangaDao> dbProvider;
    private final Provider<ChapterDao> repoProvider;
    private final Provider<MangaScraper> domainProvider;

    public LoadChapworkerMembersInjector(
            Provider<MangaDao> dbProvider,
            Provider<ChapterDao> repoProvider,
            Provider<MangaScraper> domainProvider) {
        // These asserts run only when assertions are enabled, so a null provider may first surface
        // as a NullPointerException during injection.
        assert dbProvider != null;
        this.dbProvider = dbProvider;
        assert repoProvider != null;
        this.repoProvider = repoProvider;
        assert domainProvider != null;
        this.domainProvider = domainProvider;
    }

    public static MembersInjector<LoadChapworker> create(
            Provider<MangaDao> dbProvider,
            Provider<ChapterDao> repoProvider,
            Provider<MangaScraper> domainProvider) {
        return new LoadChapworkerMembersInjector(dbProvider, repoProvider, domainProvider);
    }

    @Override
    public void injectMembers(LoadChapworker instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in this order. If one get() throws, the fields after it stay unset.
        instance.mangaRepository = dbProvider.get();
        instance.chapterRepository = repoProvider.get();
        instance.dbService = domainProvider.get();
    }
}
