/*
 * Fills one library row from an HTManga: title, rating, two info lines, a cover image loaded
 * through Glide, and the controls for the list's mode. A null manga leaves the row exactly as it
 * was.
 */
package obvelor.com.mangaauto.ui.main.library

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	fun bind(manga: HTManga?, mode: Int) {
		if (manga != null) {
			itemView.findViewById<TextView>(R.id.tv_manga_title).text = manga.title
			// A rating of 0 or more is shown as its string form, and a negative one, such as -1,
			// leaves the field blank.
			if (manga.rate >= 0)
				itemView.findViewById<TextView>(R.id.tv_manga_rating).text = "" + manga.rate
			else itemView.findViewById<TextView>(R.id.tv_manga_rating).text = ""
			// Each text field is always assigned, blank when its value is null or empty, so a
			// recycled row never keeps the previous item's text.
			if (manga.info1.isNullOrEmpty())
				itemView.findViewById<TextView>(R.id.tv_manga_genre).text = ""
			else itemView.findViewById<TextView>(R.id.tv_manga_genre).text = manga.info1
			if (manga.info2.isNullOrEmpty())
				itemView.findViewById<TextView>(R.id.tv_manga_chap).text = ""
			else itemView.findViewById<TextView>(R.id.tv_manga_chap).text = manga.info2
			// CenterCrop fills the cover area by cropping. DiskCacheStrategy.DATA keeps the
			// downloaded source data on disk rather than the transformed result.
			val requestOptions =  RequestOptions().transform(CenterCrop()).diskCacheStrategy(DiskCacheStrategy.DATA)
			val requestBuilder: RequestBuilder<Drawable> = Glide.with(itemView.context)
				.load(manga.imageUrl).apply(requestOptions)
			// Loading into the ImageView replaces any earlier Glide request still running for that
			// view.
			requestBuilder.into(itemView.findViewById<ImageView>(R.id.img_cover))
			// Modes 1 and 3 show the more button and hide the checkbox. Mode 2 does the reverse
			// and checks the box so that unchecking is the action reported. Other modes leave both
			// controls as they were.
			when (mode) {
				1, 3 -> { //like recent, like download
					itemView.findViewById<ImageView>(R.id.btn_more).visibility = View.VISIBLE
					itemView.findViewById<CheckBox>(R.id.cb_favorite).visibility = View.GONE
				}
				2 -> { //like favorite
					itemView.findViewById<ImageView>(R.id.btn_more).visibility = View.GONE

					itemView.findViewById<CheckBox>(R.id.cb_favorite).visibility = View.VISIBLE
					itemView.findViewById<CheckBox>(R.id.cb_favorite).isChecked = true
				}
				else -> {
				}
			}
		}
	}
}
