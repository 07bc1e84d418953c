/*
 * Feeds a ViewPager with one view per chapter page and mixes in native ads from one of two
 * sources. When a MoPub placer is present, it owns the ad slots, and pager positions are mapped
 * back to indices in items. Without one, NativeAdManager is handed items and its cellType 2
 * entries are drawn as Facebook ads. items is only ever rebuilt from pages, and a zoom change
 * makes every view be recreated on the next setPages.
 */
package obvelor.com.mangaauto.ui.page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdView
import com.mopub.nativeads.MoPubStreamAdPlacer
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.ads.NativeAdManager
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.core.PageView
import obvelor.com.mangaauto.ui.page.core.listener.PageActionListener
import obvelor.com.mangaauto.utils.view.dpToPx
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener

/**
 * A paged adapter implementation that shows reader views for comic pages.
 */
class ReaderPagerAdapter(
    context: Context, pages: List<HTImage>,
    mAdPlacer: MoPubStreamAdPlacer?,
    loader: NativeAdManager?, gesturePagerListener: GesturePagerListener,
    retryListener: PageActionListener
)
    : PageAdapter() {

    /**
     * When non-null, positions from the pager are adjusted positions that count MoPub ad slots,
     * and items holds pages only.
     */
    private var mAdPlacer: MoPubStreamAdPlacer? = null
    private var loader: NativeAdManager? = null
    private var context: Context
    /**
     * The adapter's own copy of the page list; the caller's list is never modified.
     */
    private val pages = ArrayList<HTImage>()
    private val items = ArrayList<PageViewComponent>()
    private var gestureListener: GesturePagerListener
    private var retryListener: PageActionListener
    private var zoomEnabled: Boolean = false
    /**
     * Set by setZoomEnabled so that getItemPosition discards every view. It stays true until
     * setPages clears it.
     */
    private var needsRebuild: Boolean

    /**
     * The context, placer and loader are assigned before rebuildItems because rebuildItems reads
     * them.
     */
    init {
        this.context = context
        this.mAdPlacer = mAdPlacer
        this.loader = loader
        this.retryListener = retryListener
        this.needsRebuild = false
        this.pages.addAll(pages)
        this.gestureListener = gesturePagerListener
        rebuildItems()
    }

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
        needsRebuild = true
    }

    /**
     * needsRebuild is cleared only after notifyDataSetChanged. During that call the pager asks
     * getItemPosition about each live view, and a pending zoom change then returns POSITION_NONE
     * for all of them, so pages are rebuilt with the new zoom setting.
     */
    fun setPages(pages: List<HTImage>) {
        this.pages.clear()
        this.pages.addAll(pages)
        rebuildItems()
        // Tells the placer how many content items exist, so its adjusted count and positions cover
        // the new list.
        mAdPlacer?.setItemCount(pages.size)
        notifyDataSetChanged()
        needsRebuild = false
    }

    /**
     * Produces one cellType 1 entry per page. Items is handed to the loader only when there is no
     * MoPub placer, so the two ad sources never both act on the same list.
     */
    private fun rebuildItems() {
        items.clear()
        for (image in pages) {
            items.add(PageViewComponent(image = image))
        }
        if (mAdPlacer == null) {
            loader?.insertAdsIntoList(context, items)
        }
    }

    override fun createView(container: ViewGroup, position: Int): View {
        //Handle MoPub case
        if (mAdPlacer != null) {
            // Place ads within 5 positions around the current position
            mAdPlacer!!.placeAdsInRange(position - 5, position + 5)

            // Ad slots are wrapped in the MoPub ad layout. A null ad view falls back to an empty
            // View, so the pager still gets a page for that position.
            if (mAdPlacer!!.isAd(position)) {
                val adsLayout = LayoutInflater.from(container.context)
                        .inflate(R.layout.item_page_mopub_native_ads, container, false)
                val adContainer = adsLayout.findViewById<LinearLayout>(R.id.ads_content_container)

                val adView = mAdPlacer!!.getAdView(position, null, container) ?: View(context)
                adContainer.addView(adView)
                return adsLayout
            } else {
                // Maps the adjusted position back to an items index. For example, with a single ad
                // at position 2, pager position 3 reads items[2].
                val item = items[mAdPlacer!!.getOriginalPosition(position)]
                // Cell type 1 holds a chapter page
                if (item.cellType == 1) {
                    val view = LayoutInflater.from(container.context)
                            .inflate(R.layout.reader_pager_item, container, false)
                    (view as PageView).bind(gestureListener, item.image, zoomEnabled, retryListener)
                    return view
                } else {
                    return View(context)
                }
            }
        }

        // Handle the case when the reader view is not using MoPub ads
        val item = items[position]

        //If there is a FB native ads place it inside this cell (cell type 2)
        if (item.cellType == 2) {
            // If no ad is ready, the apply block is skipped. The cellType 1 check below then fails
            // too, so the slot becomes an empty View.
            val readyAd = loader?.getReadyAd()
            readyAd?.apply {
                val adsLayout = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_page_fb_native_ads, container, false)
                val adsContainer = adsLayout.findViewById<NativeAdLayout>(R.id.native_ad_container)
                val adView = NativeAdView.render(this@ReaderPagerAdapter.context, nativeAd)
                // Registers the container with the ready ad. Any old views are cleared before the
                // rendered ad is added at full width and a fixed height of 400 dp.
                setAdView(adsContainer)
                adsContainer.removeAllViews()
                adsContainer.addView(adView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(400)))
                return adsLayout
            }
        }

        // Otherwise place the Chapter image
        if (item.cellType == 1) {
            val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.reader_pager_item, container, false)
            (view as PageView).bind(gestureListener, item.image, zoomEnabled, retryListener)
            return view
        } else {
            return View(context)
        }
    }

    /**
     * With a placer, the count includes ad slots; for example, 10 pages plus 2 placed ads gives
     * 12.
     */
    override fun getCount(): Int {
        return if (mAdPlacer != null) mAdPlacer!!.getAdjustedCount(items.size) else items.size
    }

    /**
     * Ad layouts and empty fallback Views are not PageViews, so they always get POSITION_NONE and
     * are recreated on every data change.
     */
    override fun getItemPosition(`object`: Any): Int {
        if (needsRebuild) {
            return PagerAdapter.POSITION_NONE
        }
        val view = `object` as? PageView ?: return PagerAdapter.POSITION_NONE
        val model = view.page
        // A page whose image is still in the list keeps its existing view, moved to the page's
        // current position.
        val index = items.indexOfFirst { it.image == model }
        return if (index >= 0) {
            // With a placer, the items index is turned back into the adjusted pager position, so
            // the ad slots in front of it are counted.
            mAdPlacer?.getAdjustedPosition(index) ?: index
        } else {
            PagerAdapter.POSITION_NONE
        }
    }
}
