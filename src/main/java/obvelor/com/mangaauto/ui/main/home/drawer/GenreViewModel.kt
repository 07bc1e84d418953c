/*
 * Gets a MangaScraper injected through the app component and keeps private live-data holders for a
 * list of HTGenre and for a Throwable. The repository is lateinit, so inject must run before it is
 * read.
 */
package obvelor.com.mangaauto.ui.main.home.drawer

import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel

class GenreViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    @Inject
    lateinit var repository: MangaScraper

    private val genresLiveData = MutableLiveData<List<HTGenre>>()

    private val errorLiveData = MutableLiveData<Throwable>()

}
