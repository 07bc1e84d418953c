/*
 * Fills one list row from an HTManga: title, rating, two free-text info lines and a cover image
 * loaded by Glide. A null manga leaves the row as it was.
 */
package obvelor.com.mangaauto.ui.main.home.diff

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

internal class MangaLinearViewHolder(view: View):RecyclerView.ViewHolder(view){
    fun bind(manga:HTManga?){
        if (manga!=null){
            itemView.findViewById<TextView>(R.id.tv_manga_title).text = manga.title
            // A negative rate is shown as blank text, while zero and above are printed as they
            // are, so 0 reads "0". Blank text is set explicitly because holders are recycled and
            // would otherwise keep the previous row's text.
            if (manga.rate >= 0) {
                itemView.findViewById<TextView>(R.id.tv_manga_rating).text =
                    manga.rate.toString()
            } else {
                itemView.findViewById<TextView>(R.id.tv_manga_rating).text = ""
            }
            // Null and empty both give a blank field, for the same recycling reason.
            if (manga.info1.isNullOrEmpty()) {
                (itemView.findViewById<TextView>(R.id.tv_manga_genre)).text = ""
            } else {
                itemView.findViewById<TextView>(R.id.tv_manga_genre).text = manga.info1
            }
            if (manga.info2.isNullOrEmpty()) {
                (itemView.findViewById<TextView>(R.id.tv_manga_chap)).text = ""
            } else {
                itemView.findViewById<TextView>(R.id.tv_manga_chap).text = manga.info2
            }
            // CenterCrop fills the cover view and trims the overflow. DATA caches the original
            // download on disk, so other sizes can be cropped from it without fetching the image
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
