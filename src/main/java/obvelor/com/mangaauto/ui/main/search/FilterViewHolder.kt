/*
 * Binds one OrderFilter to an EventFilterView chip, setting its label, fixed colours and checked
 * state. A click flips the chip and copies its checked state into the filter before calling
 * onToggle.
 */
package obvelor.com.mangaauto.ui.main.search

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter
import obvelor.com.mangaauto.utils.view.EventFilterView

class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    fun bind(filter: OrderFilter, onToggle: (OrderFilter) -> Unit) {
        // If the layout lacks this view, the holder binds nothing and no click is handled.
        itemView.findViewById<EventFilterView>(R.id.search_order)?.let {
            it.text = filter.label
            it.selectedTextColor = Color.parseColor("#ffffff")
            it.color = Color.parseColor("#fd8669")
            it.isChecked = filter.selected
            // Each bind replaces the listener, so a recycled view only updates the filter bound
            // last.
            it.setOnClickListener { _ ->
                it.changeChecked(!it.isChecked) {
                    filter.selected = it.isChecked
                    onToggle.invoke(filter)
                }
            }
        }
    }
}
