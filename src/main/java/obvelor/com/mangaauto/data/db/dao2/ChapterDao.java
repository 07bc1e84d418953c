/*
 * Contract for chapter storage: the queries return Flowable streams of HTChap lists or manga ids,
 * while insert, update and delete are plain blocking calls.
 */
package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import io.reactivex.Flowable;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public interface ChapterDao {
    Flowable<List<Long>> getDownloadedMangaIds();

    Flowable<List<HTChap>> getByMangaId(long mangaId);

    Flowable<List<HTChap>> getDownloadedByMangaId(long mangaId);

    List<Long> insert(final List<HTChap> chapters);

    int update(HTChap chapter);

    void delete(List<HTChap> chapters);
}
