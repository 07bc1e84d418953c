/*
 * Dagger members injector for LibraryViewModel. dbProvider feeds mangaRepository, repoProvider
 * feeds chapterRepository and serviceProvider feeds downloadManager. Each injection calls get() on
 * all three, so instance sharing depends on the providers' scopes.
 */
package obvelor.com.mangaauto.ui.main.library2;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

public final class MangaItemViewHolderMembersInjector implements MembersInjector<LibraryViewModel> {
  private final Provider<MangaDao> dbProvider;
  private final Provider<ChapterDao> repoProvider;
  private final Provider<DownloadManager> serviceProvider;

  public MangaItemViewHolderMembersInjector(
      Provider<MangaDao> dbProvider,
      Provider<ChapterDao> repoProvider,
      Provider<DownloadManager> serviceProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is kept
    // and fails on first injection.
    assert dbProvider != null;
    this.dbProvider = dbProvider;
    assert repoProvider != null;
    this.repoProvider = repoProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  public static MembersInjector<LibraryViewModel> create(
      Provider<MangaDao> dbProvider,
      Provider<ChapterDao> repoProvider,
      Provider<DownloadManager> serviceProvider) {
    return new MangaItemViewHolderMembersInjector(dbProvider, repoProvider, serviceProvider);
  }

  @Override
  public void injectMembers(LibraryViewModel instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned in order; if a provider throws, the fields already set keep their values.
    instance.mangaRepository = dbProvider.get();
    instance.chapterRepository = repoProvider.get();
    instance.downloadManager = serviceProvider.get();
  }
}
