/*
 * Holds a MangaScraper that is filled in when inject is called with the app component; repository
 * is lateinit, so reading it before that throws.
 */
package obvelor.com.mangaauto.ui.main.home

import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel

class HomeViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder {

    @Inject lateinit var repository: MangaScraper

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
