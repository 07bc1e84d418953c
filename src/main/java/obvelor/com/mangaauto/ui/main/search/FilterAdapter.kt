/*
 * Shows OrderFilter items as toggle chips, one FilterViewHolder per item. setFilters records any
 * pre-selected entry, and each holder reports taps back to onBindViewHolder, which in
 * single-select mode unflags the previous choice.
 */
package obvelor.com.mangaauto.ui.main.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter

class FilterAdapter(private val listener: SearchListener, val singleSelect: Boolean = false) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setFilters must run before getItemCount is read, since an unset lateinit throws. The
     * caller's list is kept as is, so selected flags written here show up in it.
     */
    private lateinit var filterList: MutableList<OrderFilter>
    /**
     * -1 means nothing tracked. If several filters are flagged, setFilters keeps the last one's
     * index.
     */
    private var selectedPosition = -1
    private var selectedFilter: OrderFilter? = null


    fun setFilters(filters: MutableList<OrderFilter>) {
        this.filterList = filters
        filters.forEachIndexed { index, filter ->
            if (filter.selected) {
                selectedPosition = index
                selectedFilter = filter
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_filter, parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = filterList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterViewHolder) {
            holder.bind(filterList.get(position)) {
                if (!this.singleSelect) return@bind // the selection is only tracked in single-select lists
                // A new position unflags the old filter and redraws its row. For example, moving
                // from 0 to 2 rebinds row 0. Tapping the tracked row again changes nothing here.
                if (position != selectedPosition) {
                    selectedFilter?.let {
                        it.selected = false
                        notifyItemChanged(selectedPosition)
                    }
                    selectedFilter = it
                    selectedPosition = position
                }
            }
        }
    }
}
