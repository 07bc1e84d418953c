package obvelor.com.mangaauto.ui.main.home;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Callbacks for tapping or long-pressing a chapter, and for a refresh request.
 */
public interface ChapterActionListener {
    void onChapterClick(HTChap chap);

    void onChapterLongClick(HTChap chap);

    void onRefresh();
}
