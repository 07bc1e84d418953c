package obvelor.com.mangaauto.data.db.dao;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {
    long insertManga(HTManga manga);

    int updateManga(HTManga manga);

    Flowable<List<HTManga>> getAllMangas();

    Flowable<HTManga> getMangaByTitle(String title);

    /**
     * Takes the same title as getMangaByTitle; only the returned wrapper type differs.
     */
    Maybe<HTManga> findMangaByTitle(String title);

    Flowable<List<HTManga>> getMangasByIds(List<Long> idList);

    Flowable<List<HTManga>> getMangaList();

}
