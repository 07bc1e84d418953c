/*
 * Draws one chapter row: the title and time, a title color chosen by reading state, a delete
 * button shown only for downloaded chapters, and a checkbox shown only in select mode.
 * updateDownloaded and updateReadState repeat the matching parts of bind, so a payload update can
 * refresh only those views without a full rebind. Both of them do nothing when given a null
 * chapter, and the views keep their previous state.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.child_view.view.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTChap

class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var boundChapter: HTChap? = null

    fun bind(chapter: HTChap, selectMode: Boolean, selected: Boolean) {
        boundChapter = chapter
        itemView.tv_chapter_title.text = chapter.title
        itemView.tv_chapter_time.text = chapter.time
        // Reading takes priority over read, so a chapter flagged as both gets the accent color. A
        // chapter with neither flag is drawn white.
        if (chapter.isReading) itemView.tv_chapter_title.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.colorAccent
            )
        )
        else if (chapter.isRead) itemView.tv_chapter_title.setTextColor(ContextCompat.getColor(itemView.context, R.color.read_chapter))
        else itemView.tv_chapter_title.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        if (chapter.isDownloaded) {
            itemView.btn_delete_chapter.visibility = VISIBLE
        } else itemView.btn_delete_chapter.visibility = GONE
        // The checked state is applied only in select mode. A hidden checkbox keeps whatever state
        // it last had.
        if (selectMode) {
            itemView.cb_download.visibility = VISIBLE
            itemView.cb_download.isChecked = selected
        } else itemView.cb_download.visibility = GONE
    }

    fun updateDownloaded(chap: HTChap?) {
        if (chap != null) {
            if (chap.isDownloaded) {
                itemView.btn_delete_chapter.visibility = VISIBLE
            } else itemView.btn_delete_chapter.visibility = GONE
        }
    }

    /**
     * Uses the same color order as bind: reading first, then read, then white.
     */
    fun updateReadState(chap: HTChap?) {
        if (chap != null) {
            if (chap.isReading) itemView.tv_chapter_title.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
            else if (chap.isRead) itemView.tv_chapter_title.setTextColor(ContextCompat.getColor(itemView.context, R.color.read_chapter))
            else itemView.tv_chapter_title.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        }
    }
}
