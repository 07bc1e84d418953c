package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.Flowable
import io.reactivex.k
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTManga

/**
 * Thin wrapper over htMangaDao(). Only observeByUrl and getByUrl add default values.
 */
class MangaRepositoryImpl : MangaDao {

    override fun observeByUrl(url: String): k<HTManga> {
        return appDb.htMangaDao().observeByUrl(url).b(HTManga())
    }

    override fun getByIds(listId: List<Long>): Flowable<List<HTManga>> {
        return appDb.htMangaDao().getByIds(listId)
    }

    override fun observeAll(): Flowable<List<HTManga>> {
        return appDb.htMangaDao().observeAll()
    }

    override fun getAll(): Flowable<List<HTManga>> {
        return appDb.htMangaDao().getAll()
    }

    override fun getByUrl(url: String): Flowable<HTManga> {
        // A missing row emits a blank HTManga() instead of an empty stream, so callers check its
        // fields to spot "not found".
        return appDb.htMangaDao().getByUrl(url).defaultIfEmpty(HTManga())
    }

    override fun insert(manga: HTManga): Long {
        return appDb.htMangaDao().insert(manga)
    }


    override fun update(manga: HTManga): Int {
        return appDb.htMangaDao().update(manga)
    }

    constructor(database: AppDb) : super() {
        appDb = database
    }

    private val appDb: AppDb
}
