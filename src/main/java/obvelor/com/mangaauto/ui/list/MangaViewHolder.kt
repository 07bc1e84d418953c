/*
 * Binds one HTManga to a list row: its title, an optional time line, the chapter text and a cover
 * image loaded by Glide. Every view is set on each bind, so recycled rows do not carry over old
 * values. The exception is a null manga, which leaves the row untouched.
 */
package obvelor.com.mangaauto.ui.list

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

class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(manga: HTManga?) {
        // A null manga skips all binding, so a recycled view keeps whatever the previous row
        // showed.
        manga?.let {

            itemView.findViewById<TextView>(R.id.tv_manga_title).text = manga.title

            // Both branches set visibility, so a row hidden for an empty time is shown again when
            // it is reused for a manga that has one.
            if (!manga.time.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_manga_time).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_manga_time).text = manga.time;
            } else {
                itemView.findViewById<TextView>(R.id.tv_manga_time).visibility = View.GONE
            }

            // An empty info1 clears the chapter text, so a previous row's value does not linger.
            if (!manga.info1.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_manga_chap).text = manga.info1;
            } else {
                itemView.findViewById<TextView>(R.id.tv_manga_chap).text = ""
            }

            // DiskCacheStrategy.DATA caches the original downloaded image rather than the
            // center-cropped result, and the crop is applied again on each load.
            val requestOptions = RequestOptions()
                .transform(CenterCrop())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            // Loading into the ImageView through Glide replaces any earlier request for that view,
            // so a fast-scrolled row does not end up showing an older cover.
            Glide.with(itemView.context).load(manga.imageUrl).apply(requestOptions)
                .into(itemView.findViewById<ImageView>(R.id.img_cover))
        }
    }
}
