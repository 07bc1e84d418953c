/*
 * Builds the Room database file "manga_auto.db" and wraps it in the repository classes and
 * preferences. Every call creates a new object, so callers that want one shared database must call
 * provideAppDb once and pass that instance to each dao provider.
 */
package obvelor.com.mangaauto.data.db.dao2

import android.app.Application
import androidx.room.Room
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.manager.AppPreferences

class DbModule {

    fun provideAppDb(application: Application): AppDb {
        return Room.databaseBuilder(application, AppDb::class.java, "manga_auto.db").build()
    }

    fun provideMangaDao(db: AppDb): MangaDao {
        return MangaRepositoryImpl(db)
    }

    fun provideChapterDao(db: AppDb): ChapterDao {
        return ChapterRepositoryImpl(db)
    }


    fun provideImageDao(db: AppDb): ImageDao {
        return ImageRepositoryImpl(db)
    }

    fun providePreferences(application: Application): AppPreferences {
        return AppPreferences(application)
    }

}
