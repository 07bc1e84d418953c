/*
 * Shows a list of HTManga items in a RecyclerView, where a null entry is a loading row and every
 * other entry is a manga row laid out according to layoutType. setMangas replaces the list and
 * appendMangas grows it. addLoadingFooter and removeLoadingFooter add or drop one trailing null,
 * so a loading row appears at the end while more items are fetched. getItemViewType gives the row
 * kind and onCreateViewHolder builds the matching holder, which onBindViewHolder casts back, so
 * layoutType must not change once rows exist.
 */
package obvelor.com.mangaauto.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.ui.main.home.diff.MangaLinearViewHolder
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder

class MangaListAdapter(private val layoutType: Int = 2) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var recyclerView: RecyclerView
    /**
     * Nullable so that the loading footer can be stored as a null entry.
     */
    val mangas = mutableListOf<HTManga?>()
    var listener: MangaClickListener? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    fun setMangaClickListener(listener: MangaClickListener) {
        this.listener = listener
    }

    fun setMangas(mangas: List<HTManga?>) {
        this.mangas.clear()
        this.mangas.addAll(mangas)
        notifyDataSetChanged()
    }

    /**
     * The old size is read before adding, so the inserted range starts at the former end: with 10
     * items and 3 appended, rows 10 to 12 are announced.
     */
    fun appendMangas(mangas: List<HTManga?>) {
        val size = this.mangas.size
        this.mangas.addAll(mangas)
        notifyItemRangeInserted(size, mangas.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == MangaConstants.dataTypeManga -> {
                // layout type 1 uses the latest-manga card, all others the linear row
                when (layoutType) {
                    1 -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_latest_manga, parent, false)
                        MangaViewHolder(v)
                    }

                    else -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
                        MangaLinearViewHolder(v)
                    }
                }
            }

            viewType == MangaConstants.dataTypeLoading -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(v)
            }

            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
                MangaLinearViewHolder(v)
            }
        }
    }

    override fun getItemCount(): Int {
        return mangas.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mangas[position] != null) MangaConstants.dataTypeManga else MangaConstants.dataTypeLoading
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == MangaConstants.dataTypeManga) {
            // Layout 1 uses the card holder, while 3 and every other value use the linear holder,
            // matching onCreateViewHolder.
            when (layoutType) {
                1 -> {
                    (holder as MangaViewHolder).bind(mangas[position])
                    holder.itemView.setOnClickListener { listener?.onMangaClick(mangas[position]) }
                }
                3 -> {
                    (holder as MangaLinearViewHolder).bind(mangas[position])
                    holder.itemView.setOnClickListener { listener?.onMangaClick(mangas[position]) }
                }
                else -> {
                    (holder as MangaLinearViewHolder).bind(mangas[position])
                    holder.itemView.setOnClickListener { listener?.onMangaClick(mangas[position]) }
                }
            }
        }
    }

    fun addLoadingFooter() {
        // a null item is shown as the loading row
        if (mangas.size > 0 && mangas[mangas.size - 1] != null || mangas.size == 0) {
            val footer = mutableListOf<HTManga?>()
            footer.add(null)
            appendMangas(footer)
        }
    }

    fun removeLoadingFooter() {
        val position = mangas.size - 1
        // The size check comes first, so an empty list (position -1) is never indexed; a last
        // entry that is an item is left in place.
        if (mangas.size > 0 && mangas[position] == null) {
            mangas.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
