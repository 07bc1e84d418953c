/*
 * Contract for manga storage: lists and single lookups stream through Flowable, findByUrl gives a
 * Maybe that can complete empty, and insert returns a long.
 */
package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import io.reactivex.Flowable;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {
    Flowable<List<HTManga>> getFavorites();

    Flowable<List<HTManga>> getByIds(List<Long> ids);

    Flowable<HTManga> getByUrl(String url);

    io.reactivex.Maybe<HTManga> findByUrl(String url);

    Flowable<List<HTManga>> getRecents();

    int update(HTManga manga);

    long insert(final HTManga manga);
}
