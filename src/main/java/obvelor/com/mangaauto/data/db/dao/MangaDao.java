package obvelor.com.mangaauto.data.db.dao;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {
    long insertManga(HTManga manga);

    int updateManga(HTManga manga);

    Flowable<List<HTManga>> getFavoriteMangas();

    Flowable<HTManga> getMangaByUrl(String url);

    /**
     * Takes the same url as getMangaByUrl; only the returned wrapper type differs.
     */
    Maybe<HTManga> findMangaByUrl(String url);

    Flowable<List<HTManga>> getMangasByIds(List<Long> idList);

    Flowable<List<HTManga>> getRecentMangas();

}
