package obvelor.com.mangaauto.domain.downloader.service;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets DownloadService.downloadManager, calling get() on the provider anew for every injectMembers
 * call.
 */
public final class DownloadServiceMembersInjector implements MembersInjector<DownloadService> {
    private final Provider<DownloadManager> queueProvider;

    public DownloadServiceMembersInjector(Provider<DownloadManager> queueProvider) {
        // The assert runs only when assertions are enabled. Otherwise a null provider fails later,
        // inside injectMembers.
        assert queueProvider != null;
        this.queueProvider = queueProvider;
    }

    public static MembersInjector<DownloadService> create(
            Provider<DownloadManager> queueProvider) {
        return new DownloadServiceMembersInjector(queueProvider);
    }

    @Override
    public void injectMembers(DownloadService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.downloadManager = queueProvider.get();
    }
}
