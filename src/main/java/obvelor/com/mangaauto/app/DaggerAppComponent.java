/*
 * Builds and holds the app's dependency graph. Builder collects the modules, the constructor runs
 * initialize once, and initialize wires factories into providers and members injectors in
 * dependency order. Each inject method then hands its target to one injector, so all injected
 * targets draw from the same provider fields. The DoubleCheck wrappers call their factory on the
 * first get and return that same object afterwards, so the database, DAOs, scraper, preferences
 * and download manager are single instances for the life of this component. Targets with nothing
 * to inject go through MembersInjectors.noOp.
 */
package obvelor.com.mangaauto.app;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;
import obvelor.com.mangaauto.data.db.dao2.AppDbFactory;
import obvelor.com.mangaauto.data.db.dao2.ChapterDaoFactory;
import obvelor.com.mangaauto.data.db.dao2.DbModule;
import obvelor.com.mangaauto.data.db.dao2.ImageDaoFactory;
import obvelor.com.mangaauto.data.db.dao2.MangaDaoFactory;
import obvelor.com.mangaauto.data.db.dao2.ManagerFactory;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.manager.AppPreferences;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadService;
import obvelor.com.mangaauto.domain.downloader.service.DownloadServiceMembersInjector;
import obvelor.com.mangaauto.domain.provider.DomainModule;
import obvelor.com.mangaauto.domain.provider.DownloadServiceFactory;
import obvelor.com.mangaauto.domain.provider.DownloaderFactory;
import obvelor.com.mangaauto.domain.provider.MangaScraper;
import obvelor.com.mangaauto.domain.worker.LoadChapworker;
import obvelor.com.mangaauto.domain.worker.LoadChapworkerMembersInjector;
import obvelor.com.mangaauto.ui.list.ListViewModel;
import obvelor.com.mangaauto.ui.list.MangaListFragmentMembersInjector;
import obvelor.com.mangaauto.ui.main.MainActivityMembersInjector;
import obvelor.com.mangaauto.ui.main.MainViewModel;
import obvelor.com.mangaauto.ui.main.chapter.ChapterMembersInjector;
import obvelor.com.mangaauto.ui.main.chapter.ChapterViewModel;
import obvelor.com.mangaauto.ui.main.home.HomeMembersInjector;
import obvelor.com.mangaauto.ui.main.home.HomeViewModel;
import obvelor.com.mangaauto.ui.main.home.diff.MangaListViewModel;
import obvelor.com.mangaauto.ui.main.home.diff.MangaListMembersInjector;
import obvelor.com.mangaauto.ui.main.home.drawer.GenreMembersInjector;
import obvelor.com.mangaauto.ui.main.home.drawer.GenreViewModel;
import obvelor.com.mangaauto.ui.main.home.latest.LatestMembersInjector;
import obvelor.com.mangaauto.ui.main.home.latest.LatestViewModel;
import obvelor.com.mangaauto.ui.main.home.popular.PopularMembersInjector;
import obvelor.com.mangaauto.ui.main.home.popular.PopularViewModel;
import obvelor.com.mangaauto.ui.main.injection.MainMembersInjector;
import obvelor.com.mangaauto.ui.main.injection.RatingViewModel;
import obvelor.com.mangaauto.ui.main.library2.LibraryViewModel;
import obvelor.com.mangaauto.ui.main.library2.MangaItemViewHolderMembersInjector;
import obvelor.com.mangaauto.ui.page.PageFragment;
import obvelor.com.mangaauto.ui.page.core.PageViewMembersInjector;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Memoized, and every factory below that needs the Application receives this one provider.
   */
  private Provider<Application> applicationProvider;

  /**
   * Shared by most injectors and by the DownloadManager factory, so they all get the same
   * MangaScraper object.
   */
  private Provider<MangaScraper> scraperProvider;

  /**
   * Feeds the manga, chapter and image DAO providers, so all three DAOs are made from one AppDb.
   */
  private Provider<AppDb> dbProvider;

  private Provider<MangaDao> mangaRepositoryProvider;

  private Provider<AppPreferences> preferencesProvider;

  /**
   * Used for MainViewModel even though it is built by MainActivityMembersInjector; it gets the
   * scraper, manga DAO and preferences providers.
   */
  private MembersInjector<MainViewModel> mainInjector;

  private MembersInjector<HomeViewModel> homeInjector;

  private MembersInjector<MangaListViewModel> mangaListInjector;

  private MembersInjector<PopularViewModel> popularInjector;

  private MembersInjector<LatestViewModel> latestInjector;

  private MembersInjector<GenreViewModel> genreInjector;

  private Provider<ChapterDao> chapDaoProvider;

  private Provider<ImageDao> imageDaoProvider;

  /**
   * Serves the page.core ChapterViewModel, not the chapter package's ChapterViewModel, which uses
   * chapterInjector.
   */
  private MembersInjector<obvelor.com.mangaauto.ui.page.core.ChapterViewModel> pageInjector;

  /**
   * The single DownloadManager handed to chapterInjector, libraryInjector and serviceInjector, so
   * all three receive the same object.
   */
  private Provider<DownloadManager> downloadProvider;

  private MembersInjector<ChapterViewModel> chapterInjector;

  private MembersInjector<ListViewModel> listInjector;

  /**
   * Serves LibraryViewModel and is built by MangaItemViewHolderMembersInjector.
   */
  private MembersInjector<LibraryViewModel> libraryInjector;

  private MembersInjector<DownloadService> serviceInjector;

  private MembersInjector<LoadChapworker> workerInjector;

  private MembersInjector<RatingViewModel> ratingInjector;

  /**
   * Private, so instances come only from Builder.build, which ensures appModule is set before
   * initialize reads it.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Called once from the constructor and assigns every field that the inject methods use.
   */
  private void initialize(final Builder builder) {
    // Every Provider field is wrapped by the same DoubleCheck.provider call, while MembersInjector fields are
    // not. A new provider added here follows the same pattern.
    this.applicationProvider =
        dagger.internal.DoubleCheck.provider(ApplicationFactory.create(builder.appModule));
    // Order matters because each create call reads the provider fields as they are at that moment.
    // For example, moving dbProvider below mangaRepositoryProvider would pass null into
    // MangaDaoFactory.
    this.scraperProvider =
        dagger.internal.DoubleCheck.provider(
            DownloaderFactory.create(builder.domainModule, applicationProvider));
    this.dbProvider =
        dagger.internal.DoubleCheck.provider(AppDbFactory.create(builder.dbModule, applicationProvider));
    this.mangaRepositoryProvider =
        dagger.internal.DoubleCheck.provider(MangaDaoFactory.create(builder.dbModule, dbProvider));
    this.preferencesProvider =
        dagger.internal.DoubleCheck.provider(ManagerFactory.create(builder.dbModule, applicationProvider));
    // Injectors receive providers rather than objects, and the shared instances behind them are
    // made by the DoubleCheck wrappers when get is first called.
    this.mainInjector =
        MainActivityMembersInjector.create(
              scraperProvider, mangaRepositoryProvider, preferencesProvider);
    this.homeInjector = HomeMembersInjector.create(scraperProvider);
    this.mangaListInjector = MangaListMembersInjector.create(scraperProvider);
    this.popularInjector = PopularMembersInjector.create(scraperProvider);
    this.latestInjector = LatestMembersInjector.create(scraperProvider);
    this.genreInjector = GenreMembersInjector.create(scraperProvider);
    this.chapDaoProvider =
        dagger.internal.DoubleCheck.provider(ChapterDaoFactory.create(builder.dbModule, dbProvider));
    this.imageDaoProvider =
        dagger.internal.DoubleCheck.provider(ImageDaoFactory.create(builder.dbModule, dbProvider));
    this.pageInjector =
        PageViewMembersInjector.create(
              scraperProvider,
              chapDaoProvider,
              imageDaoProvider,
              mangaRepositoryProvider);
    // DownloadManager needs the application, the scraper and all three DAOs, so it is wired only
    // after chapDaoProvider and imageDaoProvider exist.
    this.downloadProvider =
        dagger.internal.DoubleCheck.provider(
            DownloadServiceFactory.create(
              builder.domainModule,
              applicationProvider,
              scraperProvider,
              mangaRepositoryProvider,
              chapDaoProvider,
              imageDaoProvider));
    // This injector takes downloadProvider, so it has to come after that field is assigned.
    this.chapterInjector =
        ChapterMembersInjector.create(
              scraperProvider,
              mangaRepositoryProvider,
              chapDaoProvider,
              imageDaoProvider,
              downloadProvider,
              preferencesProvider);
    this.listInjector = MangaListFragmentMembersInjector.create(scraperProvider);
    this.libraryInjector =
        MangaItemViewHolderMembersInjector.create(
          mangaRepositoryProvider, chapDaoProvider, downloadProvider);
    this.serviceInjector = DownloadServiceMembersInjector.create(downloadProvider);
    this.workerInjector =
        LoadChapworkerMembersInjector.create(
          mangaRepositoryProvider, chapDaoProvider, scraperProvider);
    // ratingInjector serves RatingViewModel and is given only preferencesProvider.
    this.ratingInjector = MainMembersInjector.create(preferencesProvider);
  }

  @Override
  public void inject(MainApplication application) {
    // MainApplication has nothing injected here, and the no-op injector leaves it unchanged.
    MembersInjectors.noOp()
        .injectMembers(application);
  }

  @Override
  public void inject(MainViewModel viewModel) {
    mainInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(HomeViewModel viewModel) {
    homeInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(MangaListViewModel viewModel) {
    mangaListInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(PopularViewModel viewModel) {
    popularInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(LatestViewModel viewModel) {
    latestInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(GenreViewModel viewModel) {
    genreInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.page.core.ChapterViewModel viewModel) {
    // The page.core ChapterViewModel receives the scraper, chapter DAO, image DAO and manga DAO
    // providers through pageInjector.
    pageInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(ChapterViewModel viewModel) {
    chapterInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(ListViewModel viewModel) {
    listInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(LibraryViewModel viewModel) {
    libraryInjector.injectMembers(viewModel);
  }

  @Override
  public void inject(DownloadService service) {
    serviceInjector.injectMembers(service);
  }

  @Override
  public void inject(LoadChapworker worker) {
    workerInjector.injectMembers(worker);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.chapter.ChapterFragment fragment) {
    // Like the application, the fragments below go through the no-op injector, so these calls set
    // no fields.
    MembersInjectors.noOp()
        .injectMembers(fragment);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.list.MangaListFragment fragment) {
    MembersInjectors.noOp()
        .injectMembers(fragment);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.fake.main.firebase.FbMangaListFragment fragment) {
    MembersInjectors.noOp()
        .injectMembers(fragment);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.fake.main.mymanga.FbMangaListFragment fragment) {
    MembersInjectors.noOp()
        .injectMembers(fragment);
  }

  @Override
  public void inject(PageFragment fragment) {
    MembersInjectors.noOp()
        .injectMembers(fragment);
  }

  @Override
  public void inject(RatingViewModel viewModel) {
    ratingInjector.injectMembers(viewModel);
  }

  /**
   * Collects the modules for build, and only appModule is required.
   */
  public static final class Builder {
    private AppModule appModule;

    private DomainModule domainModule;

    private DbModule dbModule;

    private Builder() {
    }

    /**
     * appModule is mandatory because applicationProvider wraps it. domainModule and dbModule are
     * default-constructed when unset, and because nothing here assigns them, build always creates
     * new ones.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (domainModule == null) {
        this.domainModule = new DomainModule();
      }
      if (dbModule == null) {
        this.dbModule = new DbModule();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects null at once with NullPointerException, so an IllegalStateException from build can
     * only mean this method was never called.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
