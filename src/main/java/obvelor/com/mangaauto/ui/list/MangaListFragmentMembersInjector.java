/*
 * create and the constructor only store the provider. Nothing is fetched until injectMembers.
 */
package obvelor.com.mangaauto.ui.list;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.domain.provider.MangaScraper;

/**
 * Targets ListViewModel and sets only its scraper field, taken from domainProvider on every
 * call.
 */
public final class MangaListFragmentMembersInjector implements MembersInjector<ListViewModel> {
  private final Provider<MangaScraper> domainProvider;

  public MangaListFragmentMembersInjector(Provider<MangaScraper> domainProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException inside injectMembers.
    assert domainProvider != null;
    this.domainProvider = domainProvider;
  }

  public static MembersInjector<ListViewModel> create(Provider<MangaScraper> domainProvider) {
    return new MangaListFragmentMembersInjector(domainProvider);
  }

  @Override
  public void injectMembers(ListViewModel instance) {
    // A null target throws before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.scraper = domainProvider.get();
  }
}
