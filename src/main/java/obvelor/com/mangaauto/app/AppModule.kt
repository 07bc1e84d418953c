package obvelor.com.mangaauto.app

import android.app.Application
import dagger.Module

/**
 * Dagger module of the application.
 * @param application reference to the Application
 */
@Module
class AppModule(val application: Application) {
}
