package obvelor.com.mangaauto.data.db.dao;

import io.reactivex.g;
import io.reactivex.k;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {
    long insertManga(HTManga manga);

    int updateManga(HTManga manga);

    g<List<HTManga>> getAllMangas();

    g<HTManga> getMangaByTitle(String title);

    /**
     * Takes the same title as getMangaByTitle; only the returned wrapper type differs.
     */
    k<HTManga> findMangaByTitle(String title);

    g<List<HTManga>> getMangasByIds(List<Long> idList);

    g<List<HTManga>> getMangaList();

}
