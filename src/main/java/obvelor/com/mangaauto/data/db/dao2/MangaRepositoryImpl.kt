/*
 * Adapts the database's manga DAO to the MangaDao interface. Each method fetches mangaDao() again
 * per call, and apart from the two defaults it returns the DAO's stream or row count as is.
 */
package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.Flowable
import io.reactivex.Maybe
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTManga

/**
 * Thin wrapper over mangaDao(). Only findByUrl and getByUrl add default values.
 */
class MangaRepositoryImpl : MangaDao {

    override fun findByUrl(url: String): Maybe<HTManga> {
        // When no row matches, subscribers receive a new HTManga() instead of an empty completion.
        // Callers must tell this blank object apart from a stored manga.
        return appDb.mangaDao().findMangaByUrl(url).defaultIfEmpty(HTManga())
    }

    override fun getByIds(listId: List<Long>): Flowable<List<HTManga>> {
        return appDb.mangaDao().getMangasByIds(listId)
    }

    override fun getRecents(): Flowable<List<HTManga>> {
        return appDb.mangaDao().getRecentMangas()
    }

    override fun getFavorites(): Flowable<List<HTManga>> {
        return appDb.mangaDao().getFavoriteMangas()
    }

    override fun getByUrl(url: String): Flowable<HTManga> {
        // For a Flowable the default appears only if the source completes with no items. A source
        // that stays open without emitting yields nothing at all.
        return appDb.mangaDao().getMangaByUrl(url).defaultIfEmpty(HTManga())
    }

    override fun insert(manga: HTManga): Long {
        // Returns whatever id insertManga reports for the new row.
        return appDb.mangaDao().insertManga(manga)
    }


    override fun update(manga: HTManga): Int {
        return appDb.mangaDao().updateManga(manga)
    }

    constructor(database: AppDb) : super() {
        appDb = database
    }

    private val appDb: AppDb
}
