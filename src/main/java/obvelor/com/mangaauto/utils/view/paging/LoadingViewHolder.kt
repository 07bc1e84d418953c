/*
 * Wraps a given item view in a RecyclerView holder that adds no binding logic of its own.
 */
package obvelor.com.mangaauto.utils.view.paging

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
