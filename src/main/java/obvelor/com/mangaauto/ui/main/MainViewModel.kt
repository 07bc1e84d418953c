/*
 * Drives the main screen by loading manga lists from the scraper into LiveData, syncing favorites
 * with a remote store, and turning back presses into rate-app and exit prompts. inject must run
 * first, because it fills the injected fields and subscribes the back-press stream. Loading is a
 * chain: loadRanking's first result or error starts loadPopularManga, which starts the latest and
 * genre loads only when popular returns a non-empty list. The url and initialLoad fields carry
 * this paging and first-load state between calls, and every subscription goes through
 * addDisposable.
 */
package obvelor.com.mangaauto.ui.main

import androidx.lifecycle.MutableLiveData
import com.common.android.ui.extensions.ioToMainThread
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppPreferences
import obvelor.com.mangaauto.domain.favorite.FavoriteStore
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel
import obvelor.com.mangaauto.utils.AppLogger
import obvelor.com.mangaauto.utils.SingleLiveEvent

class MainViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder {

    /**
     * Holds the subscription that uploads local favorites; others may read it, but only this class
     * sets it.
     */
    var syncDisposable: Disposable? = null
        private set

    /**
     * Each call counts one launch, which checkRateApp later reads. The back-press pipeline
     * debounces presses by 100 ms and sets exitHintEvent to false on each press. It then times the
     * gap since the previous press and drops the first gap, which is measured from subscription.
     * For example, presses at 0 ms and 1500 ms give a second gap of 1500, so exitHintEvent becomes
     * true.
     */
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
        appManager.incrementLaunchCount()


        val disposable = backButtonClickSource.debounce(100, TimeUnit.MILLISECONDS)
                .ioToMainThread()
                .doOnNext { AppLogger.log("click again to exit"); exitHintEvent.value = false }
                .timeInterval(TimeUnit.MILLISECONDS)
                .skip(1)
                // only a second press within two seconds of the previous one passes
                .filter { interval -> interval.time() < 2000 }
                .subscribe { t ->
                    exitHintEvent.value = true
                }
        addDisposable(disposable)
    }

    @Inject
    internal lateinit var scraper: MangaScraper

    @Inject
    internal lateinit var mangaRepository: MangaDao

    @Inject
    internal lateinit var appManager: AppPreferences

    val rankingMangas = MutableLiveData<List<HTManga>>()
    val loading = MutableLiveData<Boolean>()
    val popularMangas = MutableLiveData<List<HTManga>>()
    val latestMangas = MutableLiveData<List<HTManga>>()
    val genres = MutableLiveData<List<HTGenre>>()
    val rateAppEvent = SingleLiveEvent<Boolean>()
    val exitHintEvent = SingleLiveEvent<Boolean>()
    val forceUpdateEvent = SingleLiveEvent<Boolean>()
    val errorLiveData = MutableLiveData<Throwable>()
    /**
     * Next page to fetch; each ranking result replaces it with the page's tag, and null means no
     * further page, so loadRanking does nothing.
     */
    var url: String? = MangaScraper.getDefaultUrl()
    /**
     * Latest ranking subscription, kept so changeUrl can cancel it.
     */
    private var rankingLoad: Disposable? = null


    fun loadRanking() {
        url?.let {
            val disposable = scraper.getMangaListPageDetailed(it)
                    .ioToMainThread()
                    .subscribe({ page ->
                        AppLogger.log("${(page.array as MutableList<*>).size}")
                        if (page.array is MutableList<*>) {
                            rankingMangas.value = page.array as MutableList<HTManga>
                        }
                        // The page tag is the next url, and loading stays true only while another
                        // page exists.
                        url = page.tag
                        loading.value = url != null
                        // Only the first ranking response starts the popular load; later pages
                        // skip it.
                        if (initialLoad) {
                            initialLoad = false
                            loadPopularManga()
                        }
                    }, { e ->
                        errorLiveData.value = e
                        // An error on the first load still starts the rest of the chain, so a
                        // failed ranking does not leave the other lists empty.
                        if (initialLoad) {
                            initialLoad = false
                            loadPopularManga()
                        }
                    }, {
                        AppLogger.log("onCompleted")
                    })
            rankingLoad = disposable

            addDisposable(disposable)

        }
    }

    /**
     * A page still loading for the old url is dropped, so it cannot land in the list of the new one.
     */
    fun changeUrl(url: String) {
        rankingLoad?.dispose()
        this.url = url
    }

    /**
     * True until the first ranking response, success or error, arrives.
     */
    var initialLoad = true

    fun loadPopularManga() {
        val disposable = scraper.popularUpdates
                .ioToMainThread()
                .subscribe({ list ->
                    popularMangas.value = list
                    // A null or empty popular list stops the chain, so latest and genres are then
                    // never requested.
                    if (list != null && list.size > 0) {
                        loadLatestManga()
                        loadGenres()
                    }
                }, { e ->
                    errorLiveData.value = e
                }, {
                    AppLogger.log("onCompleted")
                })

        addDisposable(disposable)
    }

    fun loadLatestManga() {
        val disposable = scraper.getLatestReleases()
                .ioToMainThread()
                .subscribe({ list ->
                    latestMangas.value = list
                }, { e ->
                    errorLiveData.value = e
                }, {
                    AppLogger.log("onCompleted")
                })

        addDisposable(disposable)
    }

    fun loadGenres() {
        val disposable = scraper.genres
                .ioToMainThread()
                .subscribe({ list ->
                    genres.value = list
                }, { e ->
                    errorLiveData.value = e
                }, {
                    AppLogger.log("onCompleted")
                })

        addDisposable(disposable)
    }

    fun syncFavorites() {
        // Sync runs only while a user is signed in.
        if (FavoriteStore.obtain().currentUser != null) {
            // Remote to local: each remote favorite with a url is looked up locally. An id of 0 or
            // below counts as not stored and is inserted; otherwise the stored row is updated.
            FavoriteStore.obtain().getFavorites {
                AppLogger.log("Favorite Manga size = " + it.size)
                val disposable = Flowable.fromIterable(it)
                        .filter { favorite -> favorite.url != null }
                        .flatMap { favorite ->
                            AppLogger.log("check " + favorite.title)
                            mangaRepository.findByUrl(favorite.url!!).toFlowable().map {
                                if (it.id <= 0) {
                                    insertFavoriteManga(favorite)
                                } else {
                                    updateFavoriteManga(it)
                                }
                            }
                        }
                        .ioToMainThread()
                        .subscribe( {
                            AppLogger.log("add new favorite manga done")
                        }, {
                            AppLogger.log("add new favorite manga failed")
                        })

                addDisposable(disposable)

            }
            // Local to remote: each favorite in the local table is sent to the store.
            syncDisposable = mangaRepository.favorites
                    .ioToMainThread()
                    .subscribe({ mangas ->
                        syncDisposable?.dispose()
                        for (manga in mangas) {
                            FavoriteStore.obtain().addFavorite(manga)
                        }
                        AppLogger.log("sync to server size = " + mangas.size)
                    }, { e ->
                        AppLogger.log("sync to server failed")
                    })
            syncDisposable?.let {
                addDisposable(it)
            }
        }
    }


    private fun updateFavoriteManga(manga: HTManga) {
        // The flag is set before the write, so the stored row is marked favorite.
        manga.isFavorite = true
        // fromCallable defers the update until subscription instead of running it here.
        val disposable = Flowable.fromCallable { mangaRepository.update(manga) }
                .ioToMainThread()
                .subscribe({
                    AppLogger.log("update favorite manga")
                }, {
                    AppLogger.log("update favorite manga failed")
                })
        addDisposable(disposable)
    }

    private fun insertFavoriteManga(manga: HTManga) {
        manga.isFavorite = true
        // fromCallable defers the insert until subscription instead of running it here.
        val disposable = Flowable.fromCallable { mangaRepository.insert(manga) }
                .ioToMainThread()
                .subscribe({
                    AppLogger.log("add new favorite manga")
                }, {
                    AppLogger.log("add new favorite manga failed")
                })
        addDisposable(disposable)
    }

    fun checkRateApp() {
        // From the third launch on, unless the user opted out, the prompt is shown and the press
        // is not passed to the exit stream.
        if (appManager.launchCount >= 3) {
            if (!appManager.isDontShowAgain()) {
                rateAppEvent.value = true
                return
            }

        }
        // Passing the press to the exit stream lets two quick presses trigger the exit hint.
        backButtonClickSource.onNext(true)
    }

    fun checkForceUpdate() {
        val codeForceUpdate = 11
        // With currentVersion 11 or lower, no event is sent. For example, currentVersion 12 with
        // forceUpdateMinVersion 12 sends true, while 12 with 10 sends false.
        if (codeForceUpdate < Config.instance.currentVersion) {
            if (codeForceUpdate < Config.instance.forceUpdateMinVersion) {
                forceUpdateEvent.value = true
            } else {
                forceUpdateEvent.value = false
            }
        }
    }

    /**
     * A PublishSubject only reaches current subscribers, so presses sent before inject subscribes
     * are lost.
     */
    private val backButtonClickSource = PublishSubject.create<Boolean>()
}
