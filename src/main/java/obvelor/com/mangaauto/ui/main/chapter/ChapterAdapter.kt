/*
 * Shows a manga's chapters in a RecyclerView, where a null entry is drawn as a loading row. A
 * parallel selectedFlags array, indexed by position, tracks checkbox selection while selectMode is
 * on. Switching selectMode or replacing the chapters resets every flag to false. Clicks are sent
 * to a ChapterActionListener, and selectedCountEvents publishes how the selection changes.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.common.android.ui.extensions.onClickDebounced
import obvelor.com.mangaauto.utils.AppLogger
import kotlinx.android.synthetic.main.child_view.view.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.home.ChapterActionListener
import obvelor.com.mangaauto.ui.main.home.drawer.GenreViewHolder
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder

class ChapterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null entries are loading placeholders, as getItemViewType shows.
     */
    private val chapters = ArrayList<HTChap?>()
    var listener: ChapterActionListener? = null
        private set
    lateinit var manga: HTManga
    /**
     * Holds one flag per chapter position. It must be rebuilt whenever chapters changes size,
     * because binding, clicks and getSelectedChapters all index it by position.
     */
    private lateinit var selectedFlags: Array<Boolean>
    lateinit var recyclerView: RecyclerView
    /**
     * A single toggle emits a delta of 1 or -1, while selectAll emits a total (size or 0), so
     * observers receive both kinds of value.
     */
    val selectedCountEvents = MutableLiveData<Int>()

    var selectMode: Boolean = false
        set(value) {
            // Every selection is cleared both when entering and when leaving select mode, and
            // every row is rebound so the checkboxes show or hide.
            field = value
            selectedFlags = Array(chapters.size, { false})
            notifyDataSetChanged()
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    fun setOnChapterActionListener(listener: ChapterActionListener) {
        this.listener = listener
    }

    /**
     * manga must be set before this call. Each non-null chapter's isReading is recomputed by
     * comparing its id with manga.chapReading; for example, if chapReading equals chapter 5's id,
     * only that chapter is marked as reading.
     */
    fun updateChapters(listChapterNew: List<HTChap?>) {
        for (chap in listChapterNew) {
            chap?.apply {
                isReading = this.id == manga.chapReading
            }
        }
        // The list is emptied and announced first, then refilled, and the flags are rebuilt to
        // match the new size.
        this.chapters.clear()
        notifyDataSetChanged()
        this.chapters.addAll(listChapterNew)
        selectedFlags = Array(chapters.size, { false})
        notifyItemInserted(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == MangaConstants.ViewTypes.chapter) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.child_view, parent, false)
            return ChapterViewHolder(view)
        } else if (viewType == MangaConstants.ViewTypes.loading) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false)
            return GenreViewHolder(view)
        }    }

    override fun getItemCount(): Int {
        return chapters.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry maps to the loading type and any real chapter maps to the chapter type.
        return if (chapters[position] != null) MangaConstants.ViewTypes.chapter else MangaConstants.ViewTypes.loading
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == MangaConstants.ViewTypes.chapter) {
            val chapterHolder = holder as ChapterViewHolder
            val chap = chapters[position]
            if (chap != null) {
                chapterHolder.bind(chap, selectMode, selectedFlags[position])
                // The position is captured at bind time. In select mode a click flips that row's
                // flag and updates the checkbox in place without a rebind. Otherwise the chapter
                // is reported through onChapterClick.
                chapterHolder.itemView.onClickDebounced {
                    if (selectMode) {
                        selectedFlags[position] = !selectedFlags[position]
                        selectedCountEvents.value = if (selectedFlags[position]) 1 else -1
                        val checkBox = chapterHolder.itemView.findViewById<CheckBox>(R.id.cb_download)
                        checkBox.isChecked = selectedFlags[position]
                    } else {
                        listener?.apply {
                            chapters[position]?.apply {
                                listener?.onChapterClick(this)
                            }
                        }
                    }
                }

                // The delete button reports the chapter captured at bind time, not the one looked
                // up at click time.
                chapterHolder.itemView.btn_delete_chapter.onClickDebounced {
                    listener?.onDeleteClick(chap)
                }

                // Returning true consumes the long press, so the plain click handler does not also
                // run.
                chapterHolder.itemView.setOnLongClickListener {
                    listener?.onChapterLongClick()
                    true
                }
            }
        }
    }

    /**
     * When payloads is empty, the full bind runs. Otherwise only the first payload is read, and it
     * must be a Bundle. Its "isDownloaded" key refreshes the delete button, "isRead" or
     * "isReading" recolors the title, and any other key is only logged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val bundle = payloads[0] as Bundle
            for (key in bundle.keySet()) {
                AppLogger.log("key payloads = $key; position : $position")
                if (key.equals("isDownloaded") && getItemViewType(position) == MangaConstants.ViewTypes.chapter)
                    (holder as ChapterViewHolder).updateDownloaded(chapters[position])
                if ((key.equals("isRead") || key.equals("isReading")) && getItemViewType(position) == MangaConstants.ViewTypes.chapter)
                    (holder as ChapterViewHolder).updateReadState(chapters[position])
            }
        }
    }

    /**
     * Returns the chapters whose flags are set, in list order. For example, flags [false, true,
     * true] return the chapters at positions 1 and 2.
     */
    fun getSelectedChapters() : List<HTChap?> {
        val list = ArrayList<HTChap?>()
        selectedFlags.forEachIndexed { index, selected ->
            if (selected) list.add(this.chapters[index])
        }
        return list
    }

    fun selectAll(checked: Boolean) {
        for (i in 0 until selectedFlags.size) {
            selectedFlags[i] = checked
        }
        notifyDataSetChanged()
        // The total is the full flag count, and that count includes any null loading rows.
        selectedCountEvents.value = if (checked) selectedFlags.size else 0
    }
}
