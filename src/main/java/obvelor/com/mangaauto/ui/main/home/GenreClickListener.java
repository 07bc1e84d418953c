/*
 * Callback that receives the HTGenre a user clicked.
 */
package obvelor.com.mangaauto.ui.main.home;

import obvelor.com.mangaauto.data.db.entity.HTGenre;

public interface GenreClickListener {

    void onGenreClick(HTGenre genre);
}
