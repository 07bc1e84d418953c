package obvelor.com.mangaauto.data.db.dao;

import io.reactivex.g;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public interface ChapDao {
    /**
     * An Id of 0 is stored as NULL; any other Id replaces a matching row.
     */
    public List<Long> insertChaps(List<HTChap> chaps);

    int updateChap(HTChap chap);

    void updateChaps(List<HTChap> chaps);

    g<List<HTChap>> getChapsOfManga(long idManga);

    g<List<Long>> getDownloadedMangaIds();

    g<List<HTChap>> getDownloadedChaps(long idManga);

}
