/*
 * Declares image storage for HTImage rows: batch insert and update, and reading a chapter's images
 * as a live Flowable or a one-time Single.
 */
package obvelor.com.mangaauto.data.db.dao;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public interface ImageDao {
    List<Long> insertImages(List<HTImage> images);

    void updateImages(List<HTImage> images);

    Flowable<List<HTImage>> getImagesOfChap(long idChap);

    Single<List<HTImage>> getImagesOfChapSingle(long idChap);

}
