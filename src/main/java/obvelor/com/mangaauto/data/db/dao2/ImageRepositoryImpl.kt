package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTImage

class ImageRepositoryImpl: ImageDao {

    override fun findByChapterId(chapterId: Long): Flowable<List<HTImage>> {
        // If the source finishes without a value, defaultIfEmpty emits an empty mutable list.
        // Subscribers then always get one list before completion.
        return appDb.imageDao().getImagesOfChapSingle(chapterId).toFlowable().defaultIfEmpty(mutableListOf<HTImage>())
    }

    override fun update(images: List<HTImage>) {
        // Writes the given rows through updateImages and returns nothing, so callers get no count
        // of changed rows.
        return appDb.imageDao().updateImages(images)
    }

    override fun getByChapterId(chapterId: Long): Flowable<List<HTImage>> {
        return appDb.imageDao().getImagesOfChap(chapterId)
    }

    override fun insert(images: List<HTImage>): Flowable<List<Long>> {
        // Emits the inserted row ids once; the stream is not completed
        return Flowable.create({
            // The insert runs inside the subscribe call, on the subscribing thread. Every new
            // subscription inserts the same images again and emits a fresh id list.
            it.onNext(appDb.imageDao().insertImages(images))
        }, BackpressureStrategy.BUFFER);
    }



    constructor(database: AppDb): super(){
        appDb = database
    }

    /**
     * Public here, unlike the private field in the other repositories.
     */
    val appDb: AppDb

}
