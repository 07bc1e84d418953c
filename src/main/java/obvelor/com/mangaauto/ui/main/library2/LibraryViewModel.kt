/*
 * Loads and changes the manga shown by the library screen through Rx chains over the injected DAOs
 * and DownloadManager. Each load method subscribes to a DAO Flowable, copies every emitted list
 * into mangaListData and puts any error into errorData. The methods that change data first set a
 * flag on the manga or delete its files, then save the change and report errors the same way.
 * Every subscription is passed to addDisposable. The lateinit dependencies are filled by inject,
 * so it must run before any other method here.
 */
package obvelor.com.mangaauto.ui.main.library2

import androidx.lifecycle.MutableLiveData
import com.common.android.ui.extensions.ioToMainThread
import io.reactivex.Completable
import io.reactivex.Flowable
import timber.log.Timber
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.favorite.FavoriteStore
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager
import obvelor.com.mangaauto.ui.base.BaseViewModel

class LibraryViewModel: BaseViewModel(), AppComponent.MembersInjectorBinder {
    lateinit var mangaRepository: MangaDao

    lateinit var chapterRepository: ChapterDao

    lateinit var downloadManager: DownloadManager

    private val pageSize = 20

    val mangaListData: MutableLiveData<List<HTManga>> = MutableLiveData()

    val errorData: MutableLiveData<Throwable> = MutableLiveData()

    override fun inject(appComponent : AppComponent) {
        appComponent.inject(this)
    }

    fun loadFavoriteManga() {
        val disposable = mangaRepository.getFavorites().ioToMainThread()
                .subscribe({ objects ->
                    Timber.d("favorite " + objects.size)
                    // Each emission replaces the whole list with a mutable copy.
                    mangaListData.setValue(objects.toMutableList())
                }, { it ->
                    errorData.setValue(it)
                }, {
                    Timber.d("onCompleted")
                })
        addDisposable(disposable)
    }

    fun loadRecentManga() {
        val disposable = mangaRepository.getRecents().ioToMainThread()
                .subscribe({ objects ->
                    Timber.d("recent " + objects.size)
                    mangaListData.setValue(objects.toMutableList())
                }, { it ->
                    errorData.setValue(it)
                }, {
                    Timber.d("onCompleted")
                })
        addDisposable(disposable)
    }

    fun loadDownloadedManga() {
        // load the manga for the ids of downloaded chapters, or an empty list if there are none
        val disposable = chapterRepository.getDownloadedMangaIds()
                .switchMap { ids ->
                    if (ids.isEmpty()) {
                        // An empty id list short-circuits to an empty result, so getByIds is never
                        // called with no ids and the screen shows its empty view.
                        Flowable.just<List<HTManga>>(ArrayList())
                    } else {
                        // switchMap drops the previous getByIds stream whenever a new id list
                        // arrives, so only results for the latest ids reach mangaListData.
                        mangaRepository.getByIds(ids)
                    }
                }
                .ioToMainThread()
                .subscribe({ objs ->
                    Timber.d("download " + objs.size)
                    mangaListData.setValue(objs.toMutableList())
                }, { it ->
                    errorData.setValue(it)
                }, {
                    Timber.d("onCompleted")
                })
        addDisposable(disposable)
    }

    fun removeFavorite(htManga: HTManga) {
        // The flag is changed on the passed object before the write, so the in-memory manga shows
        // it as unfavorited even if update later fails.
        htManga.isFavorite = false
        // FavoriteStore is updated at once, before the database write is queued.
        FavoriteStore.obtain().removeFavorite(htManga)
        // The write happens only once this Flowable is subscribed. update's result is passed
        // on as code and logged.
        val disposable = Flowable.fromCallable {
            mangaRepository.update(htManga)
        }
                .ioToMainThread()
                .subscribe({ code ->
                    Timber.d("manga favorite updated + $code")
                }, {
                    errorData.setValue(it)
                })
        addDisposable(disposable)
    }

    fun deleteDownloadedChapters(manga: HTManga) {
        Timber.d("deleteAllDownloadedChapterOfManga + ${manga.title}")

        // An exception thrown by deleteManga inside create is passed to onError and so reaches
        // errorData.
        val disposable = Completable.create { emitter ->
            downloadManager.deleteManga(manga)
            emitter.onComplete()
        }
                .ioToMainThread()
                .subscribe({ Timber.d("Delete manga complete") }, { errorData.setValue(it) })
        addDisposable(disposable)
    }

    fun removeRecent(htManga: HTManga) {
        // Only isRecent is cleared; the object is then saved through update, as in removeFavorite.
        htManga.isRecent = false
        val disposable = Flowable.fromCallable {
            mangaRepository.update(htManga)
        }
                .ioToMainThread()
                .subscribe({ code ->
                    Timber.d("manga favorite updated + $code")
                }, {
                    errorData.setValue(it)
                })
        addDisposable(disposable)
    }
}
