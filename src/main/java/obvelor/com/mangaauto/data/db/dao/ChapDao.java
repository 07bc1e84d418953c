/*
 * Declares chapter storage for HTChap rows: batch insert, single and batch update, and Flowable
 * queries for a manga's chapters and for downloaded chapters and manga ids.
 */
package obvelor.com.mangaauto.data.db.dao;

import io.reactivex.Flowable;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public interface ChapDao {
    public List<Long> insertChaps(List<HTChap> chaps);

    int updateChap(HTChap chap);

    void updateChaps(List<HTChap> chaps);

    Flowable<List<HTChap>> getChapsOfManga(long idManga);

    Flowable<List<Long>> getDownloadedMangaIds();

    Flowable<List<HTChap>> getDownloadedChaps(long idManga);

}
