/*
 * Dagger members injector that sets a DownloadService's downloadManager from a provider each time
 * injectMembers runs.
 */
package obvelor.com.mangaauto.domain.downloader.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadServiceMembersInjector implements MembersInjector<DownloadService> {
    private final Provider<DownloadManager> downloadManagerProvider;

    public DownloadServiceMembersInjector(Provider<DownloadManager> downloadManagerProvider) {
        // Only checked when Java assertions are enabled; otherwise a null provider is stored and
        // fails later inside injectMembers.
        assert downloadManagerProvider != null;
        this.downloadManagerProvider = downloadManagerProvider;
    }

    public static MembersInjector<DownloadService> create(
            Provider<DownloadManager> downloadManagerProvider) {
        return new DownloadServiceMembersInjector(downloadManagerProvider);
    }

    @Override
    public void injectMembers(DownloadService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A fresh get() call per injection, so whether services share one DownloadManager depends
        // on the provider's scope.
        instance.downloadManager = downloadManagerProvider.get();
    }
}
