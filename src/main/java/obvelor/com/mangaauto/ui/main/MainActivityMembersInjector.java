/*
 * Dagger members injector for MainViewModel. The three providers are stored at construction, and
 * injectMembers calls get() on each one every time it runs, so whether view models share a
 * scraper, DAO or preferences object depends on each provider's scope.
 */
package obvelor.com.mangaauto.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.manager.AppPreferences;
import obvelor.com.mangaauto.domain.provider.MangaScraper;

/**
 * Targets MainViewModel. domainProvider feeds scraper, dbProvider feeds mangaRepository, and
 * managerProvider feeds appManager.
 */
public final class MainActivityMembersInjector implements MembersInjector<MainViewModel> {
  private final Provider<MangaScraper> domainProvider;
  private final Provider<MangaDao> dbProvider;
  private final Provider<AppPreferences> managerProvider;

  public MainActivityMembersInjector(
          Provider<MangaScraper> domainProvider,
      Provider<MangaDao> dbProvider,
      Provider<AppPreferences> managerProvider) {
    // These asserts fire only when Java assertions are enabled; without them a null provider is
    // stored and injectMembers fails later with a NullPointerException.
    assert domainProvider != null;
    this.domainProvider = domainProvider;
    assert dbProvider != null;
    this.dbProvider = dbProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<MainViewModel> create(
          Provider<MangaScraper> domainProvider,
      Provider<MangaDao> dbProvider,
      Provider<AppPreferences> managerProvider) {
    return new MainActivityMembersInjector(domainProvider, dbProvider, managerProvider);
  }

  @Override
  public void injectMembers(MainViewModel instance) {
    // Throws before any provider is called, so a null target creates no dependencies.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned in this order; if a later provider throws, the fields set before it stay assigned.
    instance.scraper = domainProvider.get();
    instance.mangaRepository = dbProvider.get();
    instance.appManager = managerProvider.get();
  }
}
