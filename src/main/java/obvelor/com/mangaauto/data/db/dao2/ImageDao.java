/*
 * Contract for image storage looked up by chapter id; unlike the chapter contract, insert here
 * returns a Flowable and update returns nothing.
 */
package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import io.reactivex.Flowable;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public interface ImageDao {
    Flowable<List<HTImage>> getByChapterId(long chapterId);

    Flowable<List<HTImage>> findByChapterId(long chapterId);

    Flowable<List<Long>> insert(final List<HTImage> images);

    void update(List<HTImage> images);
}
