/*
 * Shows chapter pages in a RecyclerView with the same pages-to-items rebuild and ad sourcing as
 * the pager adapter. getItemViewType chooses per position between a MoPub ad, a Facebook ad and a
 * page image. onCreateViewHolder inflates a layout for each type, and onBindViewHolder fills it.
 * mContext and mGesturePagerListener are lateinit and are set only by initialize, so binding a
 * page before initialize throws.
 */
package obvelor.com.mangaauto.ui.page.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.NativeAdView
import com.mopub.nativeads.MoPubStreamAdPlacer
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.ads.NativeAdManager
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.PageViewComponent
import obvelor.com.mangaauto.ui.page.core.PageView
import obvelor.com.mangaauto.ui.page.core.listener.PageActionListener
import obvelor.com.mangaauto.utils.view.dpToPx
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener

class ReaderAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // For mopub ads only
    private var mStreamAdPlacer: MoPubStreamAdPlacer? = null

    private var adLoader: NativeAdManager? = null

    private lateinit var mContext: Context

    private val pages = ArrayList<HTImage>()

    private val items: MutableList<PageViewComponent> = ArrayList()

    private lateinit var mGesturePagerListener: GesturePagerListener

    /**
     * Passed to every bound PageView. It stays null until initialize runs.
     */
    private var retryListener: PageActionListener? = null

    private var zoomEnabled: Boolean = false

    private var needsRebuild = false

    /**
     * View type ids returned by getItemViewType. Any other value falls into the image branch of
     * onCreateViewHolder.
     */
    companion object {
        const val VIEW_TYPE_MOPUB = 1
        const val VIEW_TYPE_FACEBOOK = 2
        const val VIEW_TYPE_IMAGE = 3
    }

    /**
     * The new zoom value reaches views only when they are next bound, for example after setPages
     * notifies a change.
     */
    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
        needsRebuild = true
    }

    /**
     * Pages are appended without clearing, so calling this again adds to the existing list.
     * setPages is the path that replaces the list.
     */
    fun initialize(context: Context, pages: List<HTImage>,
                   adPlacer: MoPubStreamAdPlacer?, adLoader: NativeAdManager?,
                   gesturePagerListener: GesturePagerListener,
                   retryListener: PageActionListener) {
        this.mContext = context
        this.mStreamAdPlacer = adPlacer
        this.adLoader = adLoader
        this.retryListener = retryListener
        needsRebuild = false
        this.pages.addAll(pages)
        this.mGesturePagerListener = gesturePagerListener
        rebuildItems()
    }

    /**
     * notifyDataSetChanged makes the RecyclerView rebind every visible holder with the rebuilt
     * items and the current zoom setting.
     */
    fun setPages(pages: List<HTImage>) {
        needsRebuild = false
        this.pages.clear()
        this.pages.addAll(pages)
        rebuildItems()
        mStreamAdPlacer?.setItemCount(pages.size)
        notifyDataSetChanged()
    }

    /**
     * Produces one cellType 1 entry per page. The ad loader gets the list only when no MoPub
     * placer is set.
     */
    private fun rebuildItems() {
        items.clear()
        for (image in pages) {
            items.add(PageViewComponent(image = image))
        }
        if (mStreamAdPlacer == null) {
            adLoader?.insertAdsIntoList(mContext, items)
        }
    }

    /**
     * Both ad types use a LoadingViewHolder around an empty ad layout; the actual ad view is added
     * later in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MOPUB -> {
                val adsLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_rv_page_mopub_native_ads, parent, false)
                LoadingViewHolder(adsLayout)
            }
            VIEW_TYPE_FACEBOOK -> {
                val adsLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_rv_page_fb_native_ads, parent, false)
                LoadingViewHolder(adsLayout)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.reader_pager_rv_item, parent, false)
                ReaderViewHolder(view as PageView)
            }
        }
    }

    override fun getItemCount(): Int {
        // With no placer, the count is items.size, which includes any ad cells the loader added.
        return mStreamAdPlacer?.getAdjustedCount(items.size) ?: items.size
    }

    /**
     * The RecyclerView asks for a type before creating or binding each position. Requesting ads
     * five positions either side here (positions 5 to 15 for position 10) lets the placer fill
     * slots before they scroll in.
     */
    override fun getItemViewType(position: Int): Int {
        if (mStreamAdPlacer != null) {
            mStreamAdPlacer!!.placeAdsInRange(position - 5, position + 5)
            return if (mStreamAdPlacer!!.isAd(position)) {
                VIEW_TYPE_MOPUB
            } else {
                VIEW_TYPE_IMAGE
            }
        }
        // Handle the case when the reader view is not using MoPub ads
        val item = items[position]
        //If there is a FB native ads place it inside this cell (cell type 2)
        return if (item.cellType == 2) {
            VIEW_TYPE_FACEBOOK
        } else {
            VIEW_TYPE_IMAGE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check is paired with a holder class check so a mismatched holder falls through
        // to the later branches.
        if (holder.itemViewType == VIEW_TYPE_FACEBOOK && holder is LoadingViewHolder) {
            // When no ad is ready, nothing is changed, so a recycled holder keeps whatever its
            // container already showed.
            val readyAd = adLoader?.getReadyAd()
            readyAd?.apply {
                val adsContainer = holder.itemView.findViewById<LinearLayout>(R.id.ads_content_container)
                val adView = NativeAdView.render(mContext, nativeAd)
                setAdView(adsContainer)
                adsContainer.removeAllViews()
                adsContainer.addView(adView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(400)))
            }
        } else if (holder.itemViewType == VIEW_TYPE_MOPUB && holder is LoadingViewHolder) {
            val adsContainer = holder.itemView.findViewById<LinearLayout>(R.id.ads_content_container)
            val adView = mStreamAdPlacer!!.getAdView(position, null, adsContainer) ?: View(mContext)
            // Recycled holders still contain their previous ad view. Clearing the container first
            // keeps it to a single ad view.
            adsContainer.removeAllViews()
            adsContainer.addView(adView)
        } else if (holder is ReaderViewHolder) {
            // Without a placer, position indexes items directly; with one, it is mapped back past
            // the ad slots first.
            val item = if (mStreamAdPlacer == null) items[position] else items[mStreamAdPlacer!!.getOriginalPosition(position)]
            val view = holder.itemView as PageView
            view.bind(mGesturePagerListener, item.image, zoomEnabled, retryListener)
        }
    }
}
