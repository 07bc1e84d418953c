/*
 * Fills a genre row's title and manga-count text views from an HTGenre; a null genre leaves the
 * views unchanged.
 */
package obvelor.com.mangaauto.ui.main.home.drawer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_genre.view.*
import obvelor.com.mangaauto.data.db.entity.HTGenre

class GenreViewHolder(view: View): RecyclerView.ViewHolder(view) {
    fun bind(genre: HTGenre?) {
        genre?.let {
            itemView.title_genre.text = genre.title
            itemView.genre_number_manga.text = genre.mangaCount
        }
    }
}
