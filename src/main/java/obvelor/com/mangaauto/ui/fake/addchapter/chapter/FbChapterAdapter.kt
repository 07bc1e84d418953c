/*
 * Lists FBChapter entries in a RecyclerView and reports a tapped chapter to a
 * ChapterClickListener. setChapters replaces the list and redraws all rows, and each bind attaches
 * a debounced click handler.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.common.android.ui.extensions.onClickDebounced
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.FBChapter

class FbChapterAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ChapterClickListener {
        fun onChapterClick(chapter: FBChapter)
    }

    /**
     * Must be set through setListener before any row is tapped, or reading this lateinit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: ChapterClickListener

    fun setListener(listener: ChapterClickListener) {
        this.listener = listener
    }

    private val chapters = mutableListOf<FBChapter>()

    fun setChapters(list: List<FBChapter>) {
        chapters.clear()
        chapters.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ChapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fb_chapter_item, parent, false))


    override fun getItemCount(): Int = chapters.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChapterViewHolder).bindChapter(chapters[position])

        // The handler reads chapters[position] at click time, not at bind time, so it uses the
        // list as it stands then.
        holder.itemView.onClickDebounced {
            listener.onChapterClick(chapters[position])
        }
    }
}
