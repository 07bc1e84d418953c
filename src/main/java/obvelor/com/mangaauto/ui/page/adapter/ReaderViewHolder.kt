/*
 * Plain holder for a page view; ReaderAdapter casts itemView to PageView.
 */
package obvelor.com.mangaauto.ui.page.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ReaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
