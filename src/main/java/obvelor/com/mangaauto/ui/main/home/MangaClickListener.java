/*
 * Callback that receives the HTManga a user clicked.
 */
package obvelor.com.mangaauto.ui.main.home;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaClickListener {
    void onMangaClick(HTManga manga);
}
