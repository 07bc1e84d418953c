package obvelor.com.mangaauto.ui.main.home;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Callbacks for tapping a chapter or its delete button, and for long-pressing a chapter.
 */
public interface ChapterActionListener {
    void onDeleteClick(HTChap chap);

    void onChapterClick(HTChap chap);

    void onChapterLongClick();
}
