/*
 * Sets the repository field of an existing HomeViewModel to the MangaScraper from the stored
 * provider; create is a static shorthand for the constructor.
 */
package obvelor.com.mangaauto.ui.main.home;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.domain.provider.MangaScraper;

public final class HomeMembersInjector implements MembersInjector<HomeViewModel> {
    private final Provider<MangaScraper> useCaseProvider;

    public HomeMembersInjector(Provider<MangaScraper> useCaseProvider) {
        assert useCaseProvider != null;
        this.useCaseProvider = useCaseProvider;
    }

    public static MembersInjector<HomeViewModel> create(Provider<MangaScraper> useCaseProvider) {
        return new HomeMembersInjector(useCaseProvider);
    }


    @Override
    public void injectMembers(HomeViewModel instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // get() runs again on every injection, so the provider's binding decides whether instances
        // are shared.
        instance.repository = useCaseProvider.get();
    }

}
