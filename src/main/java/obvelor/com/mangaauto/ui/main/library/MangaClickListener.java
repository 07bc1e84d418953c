/*
 * Callback for a tapped manga, with a variant that also passes the tapped View.
 */
package obvelor.com.mangaauto.ui.main.library;

import android.view.View;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaClickListener {
    void onMangaClick(HTManga manga);

    void onMangaClickWithView(HTManga manga, View view);
}
