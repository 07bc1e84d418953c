/*
 * Holds a MangaScraper repository that the app component fills in when inject is called, plus
 * private LiveData holders for a list of HTManga and for a Throwable, each starting with no value.
 */
package obvelor.com.mangaauto.ui.main.home.latest

import androidx.lifecycle.MutableLiveData

import javax.inject.Inject

import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel

class LatestViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder {

    private val mangas = MutableLiveData<List<HTManga>>()
    private val errors = MutableLiveData<Throwable>()

    @Inject
    lateinit var repository: MangaScraper

    /**
     * repository stays uninitialized until this hands the instance to the app component.
     */
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
