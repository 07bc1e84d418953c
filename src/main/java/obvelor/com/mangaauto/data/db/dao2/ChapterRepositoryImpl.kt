/*
 * Adapts the database's chapter DAO to the ChapterDao interface. Each method looks up chapDao()
 * again on every call and hands back that DAO's result, so Flowable queries keep the emission and
 * threading behaviour of the underlying DAO.
 */
package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTChap

/**
 * Forwards each call unchanged to chapDao(); it adds no caching, threading or error handling of
 * its own.
 */
class ChapterRepositoryImpl: ChapterDao {

    override fun getByMangaId(mangaId: Long): Flowable<List<HTChap>> {
        return appDb.chapDao().getChapsOfManga(mangaId)
    }

    override fun insert(chapters: List<HTChap>): List<Long> {
        return appDb.chapDao().insertChaps(chapters)
    }

    override fun update(chapter: HTChap): Int {
        return appDb.chapDao().updateChap(chapter)
    }



    override fun getDownloadedMangaIds(): Flowable<List<Long>> {
        return appDb.chapDao().getDownloadedMangaIds()
    }

    /**
     * The list is passed to updateChaps of the chapter DAO, so the outcome depends on that DAO's
     * update query.
     */
    override fun delete(listChapter: List<HTChap>) {
        return appDb.chapDao().updateChaps(listChapter)
    }

    override fun getDownloadedByMangaId(mangaId: Long): Flowable<List<HTChap>> {
        return appDb.chapDao().getDownloadedChaps(mangaId)
    }

    constructor(database: AppDb): super(){
        appDb = database
    }

    /**
     * Assigned only in the constructor. It is the class's sole route to the database.
     */
    private val appDb: AppDb
}
