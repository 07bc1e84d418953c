/*
 * Backs a RecyclerView with a mutable list of mangas in which a trailing null marks a loading
 * footer. replaceMangas swaps the whole list and scrolls to the top, and appendMangas adds rows at
 * the end. showLoadingFooter and removeLoadingFooter add or drop the null only when needed. Row
 * type follows from nullness: the footer gets a full-width loading row and other rows get a grid
 * cell.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.common.android.ui.extensions.onClickDebounced

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.ui.main.home.diff.MangaLinearViewHolder
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder

class PopularAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener:MangaClickListener? = null
    // a null item stands for the loading footer
    val mangas = mutableListOf<HTManga?>()
    /**
     * This is set in onAttachedToRecyclerView and read by replaceMangas, so replaceMangas may only
     * be called after the adapter is attached.
     */
    lateinit var mRecyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView

    }

    /**
     * Clearing also drops any loading footer, because the new list cannot hold a null.
     */
    fun replaceMangas(mangas: List<HTManga>){
        this.mangas.clear()
        this.mangas.addAll(mangas)
        notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)
    }

    fun appendMangas(mangas:List<HTManga?>){
        val sizeInit = this.mangas.size
        this.mangas.addAll(mangas)
        // Only the new range is reported, so existing rows are not rebound. For example, appending
        // one footer to 20 rows inserts at position 20 with count 1.
        notifyItemRangeInserted(sizeInit,mangas.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == MangaConstants.sortTypeTwo) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            val vh: LoadingViewHolder = LoadingViewHolder(view)
            // The cast holds only under a StaggeredGridLayoutManager. Full span stretches the
            // loading row across all the columns.
            val layoutParams = vh.itemView.layoutParams as (StaggeredGridLayoutManager.LayoutParams)
            layoutParams.setFullSpan(true)
            return vh
        }else if (viewType == MangaConstants.sortTypeOne){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_manga_grid, parent, false)
            return PopularGridViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_manga_linear, parent, false)
            return MangaLinearViewHolder(view)
        }
    }

    override fun getItemCount(): Int = mangas.size

    override fun getItemViewType(position: Int): Int =
        if (mangas[position] != null) MangaConstants.sortTypeOne else
            MangaConstants.sortTypeTwo

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows have nothing to bind. The click reads mangas[position] when tapped, using
        // the position captured at bind time.
        if (getItemViewType(position) == MangaConstants.sortTypeOne) {
            val vh = holder as PopularGridViewHolder
            vh.bind(mangas[position])
            vh.itemView.onClickDebounced {
                listener?.onMangaClick(mangas[position])
            }
        }
    }

    fun showLoadingFooter() {
        // A footer is added only when the list is empty or ends in a real item, so at most one
        // footer sits at the end: [A, B] becomes [A, B, null], and a second call changes nothing.
        if (mangas.size > 0 && mangas[mangas.size - 1] != null || mangas.size == 0) {
            val footer = mutableListOf<HTManga?>()
            footer.add(null)
            appendMangas(footer)
        }
    }

    fun removeLoadingFooter() {
        val index = mangas.size - 1
        // The size check comes first, so an empty list, where index is -1, is never indexed.
        if (mangas.size > 0 && mangas[index] == null) {
            mangas.removeAt(index)
            notifyItemRemoved(index)
        }
    }

}
