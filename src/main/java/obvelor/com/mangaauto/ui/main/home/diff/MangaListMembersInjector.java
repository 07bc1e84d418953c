/*
 * Sets the repository field of an existing MangaListViewModel to the MangaScraper from the stored
 * provider; create only wraps the constructor.
 */
package obvelor.com.mangaauto.ui.main.home.diff;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.domain.provider.MangaScraper;

public final class MangaListMembersInjector implements MembersInjector<MangaListViewModel> {
    private final Provider<MangaScraper> useCaseProvider;

    public MangaListMembersInjector(Provider<MangaScraper> useCaseProvider) {
        assert useCaseProvider != null;
        this.useCaseProvider = useCaseProvider;
    }

    public static MembersInjector<MangaListViewModel> create(Provider<MangaScraper> useCaseProvider) {
        return new MangaListMembersInjector(useCaseProvider);
    }


    @Override
    public void injectMembers(MangaListViewModel instance) {
        // A null target is rejected before the provider is asked for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.repository = useCaseProvider.get();
    }

}
