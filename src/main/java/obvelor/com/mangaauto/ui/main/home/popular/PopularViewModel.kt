/*
 * Holds a MangaScraper injected through AppComponent, plus private LiveData slots for a manga list
 * and an error. The lateinit repository is set only once inject has run.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import androidx.lifecycle.MutableLiveData

import javax.inject.Inject

import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel

class PopularViewModel: BaseViewModel(),AppComponent.MembersInjectorBinder {
    @Inject
    lateinit var repository: MangaScraper

    private val mangas = MutableLiveData<List<HTManga>>()

    private val error = MutableLiveData<Throwable>()

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)
}
