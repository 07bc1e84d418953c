/*
 * Sets the repository field of an existing GenreViewModel to the MangaScraper from the stored
 * provider; create only wraps the constructor.
 */
package obvelor.com.mangaauto.ui.main.home.drawer;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.domain.provider.MangaScraper;

public final class GenreMembersInjector implements MembersInjector<GenreViewModel> {
    private final Provider<MangaScraper> useCaseProvider;

    public GenreMembersInjector(Provider<MangaScraper> useCaseProvider) {
        assert useCaseProvider != null;
        this.useCaseProvider = useCaseProvider;
    }

    public static MembersInjector<GenreViewModel> create(Provider<MangaScraper> useCaseProvider) {
        return new GenreMembersInjector(useCaseProvider);
    }


    @Override
    public void injectMembers(GenreViewModel instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // A fresh get() runs on each call, so sharing depends on the provider's binding.
        instance.repository = useCaseProvider.get();
    }

}
