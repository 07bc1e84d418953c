/*
 * Built once with a provider, through the constructor or create, then reused: each injectMembers
 * call rejects a null target and assigns a new get() result.
 */
package obvelor.com.mangaauto.ui.main.home.latest;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.domain.provider.MangaScraper;

/**
 * Puts the MangaScraper from the provider into the repository field of an existing
 * LatestViewModel.
 */
public final class LatestMembersInjector implements MembersInjector<LatestViewModel> {
    private final Provider<MangaScraper> useCaseProvider;

    /**
     * The assert checks only when assertions are enabled; otherwise a null provider surfaces later
     * as a NullPointerException at get().
     */
    public LatestMembersInjector(Provider<MangaScraper> useCaseProvider) {
        assert useCaseProvider != null;
        this.useCaseProvider = useCaseProvider;
    }

    public static MembersInjector<LatestViewModel> create(Provider<MangaScraper> useCaseProvider) {
        return new LatestMembersInjector(useCaseProvider);
    }


    @Override
    public void injectMembers(LatestViewModel instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.repository = useCaseProvider.get();
    }

}
