/*
 * Sets the repository field of an existing PopularViewModel to the MangaScraper from the stored
 * provider; create only wraps the constructor.
 */
package obvelor.com.mangaauto.ui.main.home.popular;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.domain.provider.MangaScraper;

public final class PopularMembersInjector implements MembersInjector<PopularViewModel> {
    private final Provider<MangaScraper> useCaseProvider;

    public PopularMembersInjector(Provider<MangaScraper> useCaseProvider) {
        assert useCaseProvider != null;
        this.useCaseProvider = useCaseProvider;
    }

    public static MembersInjector<PopularViewModel> create(Provider<MangaScraper> useCaseProvider) {
        return new PopularMembersInjector(useCaseProvider);
    }


    @Override
    public void injectMembers(PopularViewModel instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // get() runs again on every injection, so the provider's binding decides sharing.
        instance.repository = useCaseProvider.get();
    }

}
