/*
 * Creates each ViewModel through its no-argument constructor, then gives any that implement
 * AppComponent.MembersInjectorBinder the application's Dagger component for injection.
 */
package obvelor.com.mangaauto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppViewModelFactory(private val application: MainApplication) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return super.create(modelClass).also {
            if (it is AppComponent.MembersInjectorBinder) {
                it.inject(application.appComponent)
            }
        }
    }
}
