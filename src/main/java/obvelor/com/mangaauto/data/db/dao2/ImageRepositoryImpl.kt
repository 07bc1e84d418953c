package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTImage

class ImageRepositoryImpl: ImageDao {

    override fun observeByChapterId(chapterId: Long): Flowable<List<HTImage>> {
        // If the DAO stream completes without emitting, subscribers get one empty list instead.
        return appDb.htImageDao().observeByChapterId(chapterId).x_().defaultIfEmpty(mutableListOf<HTImage>())
    }

    override fun delete(images: List<HTImage>) {
        return appDb.htImageDao().delete(images)
    }

    override fun getByChapterId(chapterId: Long): Flowable<List<HTImage>> {
        return appDb.htImageDao().getByChapterId(chapterId)
    }

    override fun insert(images: List<HTImage>): Flowable<List<Long>> {
        // Emits the inserted row ids once; the stream is not completed
        return Flowable.create({
            // The insert runs once per subscription, on the subscribing thread, since nothing here
            // picks a scheduler.
            it.onNext(appDb.htImageDao().insert(images))
        }, BackpressureStrategy.BUFFER);
    }



    constructor(database: AppDb): super(){
        appDb = database
    }

    val appDb: AppDb

}
