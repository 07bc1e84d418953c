/*
 * Fills a grid cell with a manga's title and a cover image loaded by Glide, and leaves the cell
 * unchanged when the manga is null.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga

class PopularGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(manga: HTManga?) {

        if (manga != null) {
            itemView.findViewById<TextView>(R.id.tv_manga_title).text = manga.title
            // CenterCrop fills the cover view and trims the overflow. DATA keeps the original
            // download in the disk cache, so later crops reuse it instead of fetching the image
            // again.
            val options = RequestOptions()
                .transform(CenterCrop())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            Glide.with(itemView.context)
                .load(manga.imageUrl)
                .apply(options)
                .into(itemView.findViewById<ImageView>(R.id.img_cover))
        }
    }
}
