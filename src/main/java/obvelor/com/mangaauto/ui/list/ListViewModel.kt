/*
 * Loads manga list pages from MangaScraper one page at a time, on an IO thread with results on the
 * main thread, and publishes them through three LiveData fields. currentUrl works as a paging
 * cursor: each result's tag replaces it, and loading reports whether a next page exists. Once the
 * tag is null, further load or search calls do nothing. setRankUrl resets the cursor and cancels
 * the request in flight.
 */
package obvelor.com.mangaauto.ui.list

import androidx.lifecycle.MutableLiveData
import com.common.android.ui.extensions.ioToMainThread
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel
import obvelor.com.mangaauto.utils.AppLogger

class ListViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    @Inject
    lateinit var scraper: MangaScraper

    val mangas = MutableLiveData<List<HTManga>>()
    val loading = MutableLiveData<Boolean>()
    val errors = MutableLiveData<Throwable>()

    /**
     * Starts at the scraper's default URL until setRankUrl replaces it; null means there is no
     * page left to fetch.
     */
    var currentUrl: String? = MangaScraper.getDefaultUrl()
    /**
     * Keeps only the latest subscription, so setRankUrl can cancel that one request; every
     * subscription is also handed to addDisposable.
     */
    private var pageLoad: Disposable? = null

    /**
     * A type of 1 requests the plain list page; any other value requests the detailed page.
     */
    fun loadManga(type: Int) {
        if (currentUrl != null) {
            val flowable = if (type == 1) {
                scraper.getMangaListPage(currentUrl!!)
            } else {
                scraper.getMangaListPageDetailed(currentUrl!!)
            }

            addDisposable(flowable.ioToMainThread().subscribe({
                AppLogger.log("${(it.array as MutableList<*>).size}")
                if (it.array is MutableList<*>) {
                    mangas.value = it.array as MutableList<HTManga>
                }
                // The tag becomes the next page's URL, for example a null tag gives currentUrl
                // null and loading false, ending paging. On error the cursor is left unchanged, so
                // the same page can be asked for again.
                currentUrl = it.tag
                loading.value = currentUrl != null
            }, {
                errors.value = it
            }, {
                AppLogger.log("onCompleted")
            }).also { pageLoad = it })
        }
    }

    /**
     * Must run before loadManga or searchManga to start from page one. A page still loading from
     * before is dropped, so it cannot land in the new list.
     */
    fun setRankUrl(url: String) {
        pageLoad?.dispose()
        currentUrl = url
    }

    /**
     * Uses the same paging cursor as loadManga, but fetches through getSearchResults.
     */
    fun searchManga() {
        if (currentUrl != null) {
            addDisposable(scraper.getSearchResults(currentUrl!!).ioToMainThread().subscribe({
                AppLogger.log("${(it.array as MutableList<*>).size}")
                if (it.array is MutableList<*>) {
                    mangas.value = it.array as MutableList<HTManga>
                }
                currentUrl = it.tag
                loading.value = currentUrl != null
            }, {
                errors.value = it
            }, {
                AppLogger.log("onCompleted")
            }).also { pageLoad = it })
        }
    }
}
