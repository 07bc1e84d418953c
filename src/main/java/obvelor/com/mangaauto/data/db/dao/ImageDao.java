package obvelor.com.mangaauto.data.db.dao;

import io.reactivex.g;
import io.reactivex.r;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public interface ImageDao {
    List<Long> insertImages(List<HTImage> images);

    void updateImages(List<HTImage> images);

    g<List<HTImage>> getImagesOfChap(long idChap);

    /**
     * Same query as getImagesOfChap; only the returned wrapper type differs.
     */
    r<List<HTImage>> getImagesOfChapSingle(long idChap);

}
