/*
 * Shows a list of HTManga items in a RecyclerView, where each entry becomes one of three kinds of
 * row. A null entry is a loading row, an entry whose isAds is true is a native ad row, and any
 * other entry is a manga row. getItemViewType picks the row kind from the list, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it, taking ad content from the ad pool
 * of mMoPubProvider. layoutType must stay fixed, because the holder class chosen at creation is
 * cast back to that same class at bind time.
 */
package obvelor.com.mangaauto.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.ad.NativeAdViewHolder
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.ui.main.home.diff.MangaLinearViewHolder
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder

class MangaAdsListAdapter(private val layoutType: Int = 2,
                          private val mMoPubProvider: AdsManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set only when the adapter is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    /**
     * Nullable on purpose: null positions render as the loading row.
     */
    val mangas = mutableListOf<HTManga?>()
    var listener: MangaClickListener? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Replaces the whole list and redraws every row, so no per-item animations run.
     */
    fun setMangas(mangas: List<HTManga?>) {
        this.mangas.clear()
        this.mangas.addAll(mangas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MangaConstants.dataTypeManga -> {
                // layout type 1 uses the latest-manga card, all others the linear row
                when (layoutType) {
                    1 -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_latest_manga, parent, false)
                        MangaViewHolder(v)
                    }

                    else -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
                        MangaLinearViewHolder(v)
                    }
                }
            }

            MangaConstants.dataTypeLoading -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(v)
            }

            MangaConstants.dataTypeNativeAds -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.native_ads_container, parent, false)
                NativeAdViewHolder(v)
            }

            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
                MangaLinearViewHolder(v)
            }
        }
    }

    override fun getItemCount(): Int {
        return mangas.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mangas[position] != null) {
            // Ad entries are HTManga objects flagged by isAds, so they hold positions in mangas
            // just like real items.
            if (mangas[position]!!.isAds){
                MangaConstants.dataTypeNativeAds
            } else
                MangaConstants.dataTypeManga
        } else MangaConstants.dataTypeLoading
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // The cast below must agree with the holder built in onCreateViewHolder for the same
        // layoutType: 1 gives the card holder, any other value gives the linear holder.
        if (viewType == MangaConstants.dataTypeManga) {
            when (layoutType) {
                1 -> {
                    (holder as MangaViewHolder).bind(mangas[position])
                    // The listener reads mangas at the bound position when the row is tapped, not
                    // when it is bound.
                    holder.itemView.setOnClickListener { listener?.onMangaClick(mangas[position]) }
                }
                else -> {
                    (holder as MangaLinearViewHolder).bind(mangas[position])
                    holder.itemView.setOnClickListener { listener?.onMangaClick(mangas[position]) }
                }
            }
        } else if (viewType == MangaConstants.dataTypeNativeAds) {
            // A new ad is taken from the pool on every bind, so a row scrolled off and back in
            // makes another acquireAd call.
            val nativeAd = mMoPubProvider.nativeAdPool.acquireAd()
            if (holder is NativeAdViewHolder) {
                holder.bind(nativeAd)
            }
        }
    }
}
