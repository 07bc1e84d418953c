/*
 * Shows genres in a recycler grid where a null entry in the list stands for a loading row. Real
 * genres get the genre layout and a click callback to listener, while null gets a loading layout
 * spanning every grid column. Callers replace the list with setGenres, extend it with
 * appendGenres, and toggle a trailing placeholder with showLoading and hideLoading.
 */
package obvelor.com.mangaauto.ui.main.home.drawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.home.GenreClickListener
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder

class GenreAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable entries are deliberate: null marks the loading placeholder and selects the loading
     * view type.
     */
    val genres = mutableListOf<HTGenre?>()

    var listener: GenreClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == MangaConstants.sortTypeOne) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_genre, parent, false)
            return GenreViewHolder(view)
        } else if (viewType == MangaConstants.sortTypeTwo) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)
            val loadingViewHolder = LoadingViewHolder(view)
            // The cast assumes the adapter runs under a StaggeredGridLayoutManager, whose layout
            // params the parent generates on inflate; full span stretches the spinner across every
            // column.
            val itemLayoutParams = loadingViewHolder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            itemLayoutParams.isFullSpan = true
            return loadingViewHolder
        }
        // Any view type other than the two constants falls back to a genre row.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_genre, parent, false)
        return GenreViewHolder(view)
    }

    override fun getItemCount(): Int {
        return genres.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (genres[position] != null) MangaConstants.sortTypeOne else MangaConstants.sortTypeTwo
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == MangaConstants.sortTypeOne) {
            (holder as GenreViewHolder).apply {
                bind(genres[position])
                // The genre is read from the list at the bound position when the click fires, not
                // captured at bind time.
                itemView.setOnClickListener {
                    listener?.onGenreClick(genres[position])
                }
            }
        }
    }
    /**
     * Drops everything, including any loading placeholder, then redraws and jumps to the top;
     * mRecyclerView must already be set by onAttachedToRecyclerView, or this throws.
     */
    fun setGenres(genres: List<HTGenre?>) {
        this.genres.clear()
        this.genres.addAll(genres)
        notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)
    }
    lateinit var mRecyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    /**
     * Notifies only the appended range; for example, three existing items plus two new ones
     * reports an insert at index 3 of 2 items.
     */
    fun appendGenres(genres: List<HTGenre?>) {
        val sizeOld = this.genres.size
        this.genres.addAll(genres)
        notifyItemRangeInserted(sizeOld, genres.size)
    }

    fun showLoading() {
        // Append a loading placeholder (null item) unless the list already ends with one
        if (genres.size > 0 && genres[genres.size - 1] != null || genres.size == 0) {
            // For example, [A, B] becomes [A, B, null] with an insert at 2; a second call sees the
            // trailing null and does nothing, and an empty list gets a lone null.
            val placeholder = mutableListOf<HTGenre?>()
            placeholder.add(null)
            appendGenres(placeholder)
        }
    }

    /**
     * Removes the placeholder only when it is the last entry; an empty list, or one ending in a
     * genre, is left unchanged.
     */
    fun hideLoading() {
        val pos: Int = genres.size - 1
        if (genres.size > 0 && genres[pos] == null) {
            genres.removeAt(pos)
            notifyItemRemoved(pos)
        }
    }
}
