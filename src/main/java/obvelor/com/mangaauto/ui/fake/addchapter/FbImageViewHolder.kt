/*
 * Loads an FBImage's image field into the row's img_fb_image view through Glide, using the row's
 * own context.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.FBImage

class FbImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Looks up the ImageView on every bind instead of keeping it from construction.
     */
    fun bind(fbImage: FBImage) {
        Glide.with(itemView.context)
            .load(fbImage.image)
            .into(itemView.findViewById<ImageView>(R.id.img_fb_image))
    }
}
