/*
 * Binds one FBChapter to a list row by writing its title into the row's tv_chapter_title text
 * view; no other chapter field is shown.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.FBChapter

class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindChapter(chapter: FBChapter) {
        itemView.findViewById<TextView>(R.id.tv_chapter_title).text = chapter.title
    }

}
