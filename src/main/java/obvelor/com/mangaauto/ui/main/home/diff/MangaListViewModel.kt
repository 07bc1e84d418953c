/*
 * Holds a MangaScraper injected through AppComponent, private LiveData slots for a manga list, a
 * loading flag and an error, and a source name that starts at MangaScraper.defaultSource.
 */
package obvelor.com.mangaauto.ui.main.home.diff

import androidx.lifecycle.MutableLiveData

import javax.inject.Inject

import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel

class MangaListViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder{
    @Inject
    lateinit var repository:MangaScraper

    private val mangas = MutableLiveData<List<HTManga>>()

    private val loading = MutableLiveData<Boolean>()

    private val error = MutableLiveData<Throwable>()

    private var source :String = MangaScraper.defaultSource

    /**
     * The lateinit repository is set only by this injection, so this must run before the
     * repository is read.
     */
    override fun inject(appComponent: AppComponent) = appComponent.inject(this)


}
