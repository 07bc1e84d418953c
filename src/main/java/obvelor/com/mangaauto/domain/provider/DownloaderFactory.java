/*
 * Dagger factory that builds a MangaScraper by passing the Application from its provider to
 * DomainModule.provideDownloader on every get call.
 */
package obvelor.com.mangaauto.domain.provider;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloaderFactory implements Factory<MangaScraper> {
    private final DomainModule module;
    private final Provider<Application> applicationProvider;

    public DownloaderFactory(DomainModule module, Provider<Application> applicationProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public MangaScraper get() {
        // A null from provideDownloader is rejected with a NullPointerException carrying this
        // message, so callers always get a scraper.
        return Preconditions.checkNotNull(module.provideDownloader(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MangaScraper> create(DomainModule module, Provider<Application> applicationProvider) {
        return new DownloaderFactory(module, applicationProvider);
    }
}
