/*
 * Shows a list of FBImage entries in a RecyclerView, one item_image row per entry. setImages
 * replaces the backing list and redraws every row, and each bind hands its entry to
 * FbImageViewHolder.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.FBImage

class FbImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val images = mutableListOf<FBImage>()

    /**
     * Copies the entries into this adapter's own list, so later changes to the caller's list stay
     * hidden until setImages runs again.
     */
    fun setImages(list: List<FBImage>) {
        images.clear()
        images.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = FbImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))

    override fun getItemCount(): Int
            = images.size

    /**
     * The cast holds because onCreateViewHolder only builds FbImageViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FbImageViewHolder).bind(images[position])
    }
}
