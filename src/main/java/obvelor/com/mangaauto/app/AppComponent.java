/*
 * Declares the injection entry points for the app's object graph. Each inject overload takes one
 * target type, and DaggerAppComponent implements every overload by handing the target either to a
 * matching members injector or to a no-op one. Two pairs of targets share a simple name:
 * ChapterViewModel and FbMangaListFragment. One type in each pair is written with its full package
 * name so that the overloads stay distinct. MembersInjectorBinder is a separate callback type that
 * receives an AppComponent.
 */
package obvelor.com.mangaauto.app;

import obvelor.com.mangaauto.domain.downloader.service.DownloadService;
import obvelor.com.mangaauto.domain.worker.LoadChapworker;
import obvelor.com.mangaauto.ui.fake.main.firebase.FbMangaListFragment;
import obvelor.com.mangaauto.ui.list.ListViewModel;
import obvelor.com.mangaauto.ui.list.MangaListFragment;
import obvelor.com.mangaauto.ui.main.MainViewModel;
import obvelor.com.mangaauto.ui.main.chapter.ChapterFragment;
import obvelor.com.mangaauto.ui.main.chapter.ChapterViewModel;
import obvelor.com.mangaauto.ui.main.home.HomeViewModel;
import obvelor.com.mangaauto.ui.main.home.diff.MangaListViewModel;
import obvelor.com.mangaauto.ui.main.home.drawer.GenreViewModel;
import obvelor.com.mangaauto.ui.main.home.latest.LatestViewModel;
import obvelor.com.mangaauto.ui.main.home.popular.PopularViewModel;
import obvelor.com.mangaauto.ui.main.injection.RatingViewModel;
import obvelor.com.mangaauto.ui.main.library2.LibraryViewModel;
import obvelor.com.mangaauto.ui.page.PageFragment;

public interface AppComponent {
    void inject(MainApplication application);

    void inject(MainViewModel viewModel);

    void inject(HomeViewModel viewModel);

    void inject(MangaListViewModel viewModel);

    void inject(PopularViewModel viewModel);

    void inject(LatestViewModel viewModel);

    void inject(GenreViewModel viewModel);

    void inject(ChapterViewModel viewModel);

    /**
     * The overload is chosen by parameter type, so an instance of the chapter package's
     * ChapterViewModel goes to the overload above and not to this one.
     */
    void inject(obvelor.com.mangaauto.ui.page.core.ChapterViewModel viewModel);

    void inject(DownloadService service);

    void inject(ListViewModel viewModel);

    void inject(LoadChapworker worker);

    void inject(ChapterFragment fragment);

    void inject(MangaListFragment fragment);

    void inject(FbMangaListFragment fragment);

    void inject(obvelor.com.mangaauto.ui.fake.main.mymanga.FbMangaListFragment fragment);

    void inject(PageFragment fragment);

    void inject(LibraryViewModel viewModel);

    void inject(RatingViewModel viewModel);

    interface MembersInjectorBinder {
        void inject(AppComponent appComponent);
    }
}
