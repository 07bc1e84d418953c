/*
 * Compares an old and a new list of nullable HTManga for DiffUtil: entries match as the same item
 * by id, and their contents are compared with equals.
 */
package obvelor.com.mangaauto.ui.main.home.diff

import androidx.recyclerview.widget.DiffUtil

import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaDiffCallback(private val oldMangas: List<HTManga?>, private val newMangas: List<HTManga?>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldMangas.size

    override fun getNewListSize(): Int = newMangas.size

    /**
     * A null on either side never matches, so even two null slots count as different items.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldMangas[oldItemPosition] != null && newMangas[newItemPosition] != null && oldMangas[oldItemPosition]!!.id == newMangas[newItemPosition]!!.id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            if (oldMangas[oldItemPosition] == null) newMangas[newItemPosition] == null else oldMangas[oldItemPosition] == newMangas[newItemPosition]
}
