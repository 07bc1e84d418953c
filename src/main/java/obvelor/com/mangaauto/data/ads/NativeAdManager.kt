package obvelor.com.mangaauto.data.ads

import android.content.Context
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import java.lang.ref.WeakReference
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.page.PageViewComponent
import obvelor.com.mangaauto.utils.AppLogger

/**
 * Caches up to five Facebook native ads. pendingAds have not been shown yet, usedAds have been
 * handed out, and each ad lives five minutes.
 */
class NativeAdManager(app: Context) {

    // Cached Facebook Native Ad holder class
    inner class CachedAd(
            private val position: Int = -1,
            val loadTime: Long = 0,
            val nativeAd: NativeAd
    ) {
        // the view the ad is currently shown in, if any
        private var adView: WeakReference<ViewGroup>? = null

        fun getAdView(): WeakReference<ViewGroup>? = adView
        fun setAdView(view: ViewGroup) {
            adView = WeakReference(view)
        }
    }

    private val appContext: Context
    private var adLoaded = false
    private val placementId: String
    private val firstAdsPos: Int
    private val adsInterval: Int
    private val pendingAds = mutableListOf<CachedAd>()

    // ads that already used: has adView & not null
    private val usedAds = mutableListOf<CachedAd>()

    private val adListener = object : NativeAdListener {
        override fun onError(ad: Ad, error: AdError) {
            AppLogger.log("FbNative loadError")
        }

        override fun onAdLoaded(ad: Ad) {
            onNativeAdLoaded()
        }

        override fun onAdClicked(ad: Ad) {

        }

        override fun onLoggingImpression(ad: Ad) {

        }

        override fun onMediaDownloaded(ad: Ad) {

        }
    }

    /**
     * Placement and positions are read from Config only once. A later Config change needs a new
     * instance.
     */
    init {
        appContext = app
        placementId = Config.getInstance().facebookIdNative
        firstAdsPos = Config.getInstance().firstAdsPos
        adsInterval = Config.getInstance().adsInterval
        clearAds()
    }

    fun loadAds() {
        AppLogger.log("Facebook Start load")
        refillAds()
    }

    /**
     * Called when a Facebook Native Ad is loaded.
     */
    private fun onNativeAdLoaded() {
        AppLogger.log("FbNative onLoaded()")
        if (hasLoadedAd()) {
            adLoaded = true
        }
    }

    /**
     * Check if there are any Facebook Native Ads already loaded.
     */
    fun hasLoadedAd(context: Context? = null): Boolean {
        // ensure cache is filled
        context?.let {
            refillAds()
        }

        // check whether there are any loaded ads
        return pendingAds.any {
            // Pending ads count only after they finish loading, while any used ad counts.
            it.nativeAd.isAdLoaded
        } || usedAds.size > 0
    }

    /**
     * Tries to pre-fill the ads cache in anticipation of future hasLoadedAd() and getReadyAd()
     * calls.
     */
    private fun refillAds() {
        removeExpiredAds(pendingAds)
        removeExpiredAds(usedAds)
        // At most one request is made per call, so the cache grows by one ad each time this runs,
        // up to five. Requests still loading count toward the five.
        if (getTotalAdCount() < 5) {
            loadNewAd(appContext)
        }
    }

    /**
     * Request a new Facebook Native Ad.
     *
     * @param context - used to create the ad
     */
    private fun loadNewAd(context: Context) {
        val nextNativeAd = NativeAd(context, placementId)
        nextNativeAd.setAdListener(adListener)
        nextNativeAd.loadAd()

        // Added before it finishes loading. Readiness is checked later through isAdLoaded.
        pendingAds.add(
                CachedAd(
                        loadTime = System.currentTimeMillis(),
                        nativeAd = nextNativeAd
                )
        )
    }

    /**
     * Returns the sum of the number of pending and used ads.
     */
    private fun getTotalAdCount() = pendingAds.size + usedAds.size

    private fun removeExpiredAds(list: MutableList<CachedAd>) {
        val expiredAds = mutableListOf<CachedAd>()
        for (ad in list) {
            val cachedNativeAd = ad.nativeAd
            // Loaded ads without an icon are dropped as well, since getReadyAd never hands them
            // out.
            if (isExpired(ad) || (cachedNativeAd.isAdLoaded && cachedNativeAd.adIcon == null)) {
                // expired, or loaded without an icon
                ad.getAdView()?.get()?.removeAllViews()
                ad.getAdView()?.clear()
                cachedNativeAd.unregisterView()
                cachedNativeAd.destroy()
                expiredAds.add(ad)
            }
        }
        // Removal happens after the loop because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        for (ad in expiredAds) {
            list.remove(ad)
        }
    }

    /**
     * 5 * 60 * 1000 = 300000 ms; an older ad is dropped on the next refill.
     */
    private fun isExpired(cachedAd: CachedAd): Boolean {
        // expire in 5 min:
        return System.currentTimeMillis() - cachedAd.loadTime > 5 * 60 * 1000
    }

    /**
     * Get a Facebook Native Ad from the cache.
     */
    fun getReadyAd(): CachedAd? {
        // Fresh ads are preferred. A handed-out ad moves from pendingAds to usedAds.
        for (ad in pendingAds) {
            val cachedNativeAd = ad.nativeAd
            if (!isExpired(ad) && cachedNativeAd.isAdLoaded) {
                val icon = cachedNativeAd.adIcon
                if (icon != null) {
                    ad.getAdView()?.get()?.removeAllViews()
                    ad.getAdView()?.clear()
                    usedAds.add(ad)
                    // Returning right after the removal keeps the iterator from touching the
                    // changed list.
                    pendingAds.remove(ad)
                    return ad
                }
            }
        }

        // Falls back to reuse. The first live used ad is moved to the end, so repeated calls cycle
        // through usedAds.
        for (ad in usedAds) {
            if (!isExpired(ad)) {
                // view is already in-use, so unregister old viewholder
                ad.getAdView()?.get()?.removeAllViews()
                ad.getAdView()?.clear()
                ad.nativeAd.unregisterView()
                usedAds.remove(ad)
                usedAds.add(ad)
                return ad
            }
        }

        // Ensure the pre-fetch queue is full.
        refillAds()
        // Returns null while nothing is ready. The refill only starts a request and does not wait
        // for it.
        return null
    }

    /**
     * Destroys all the cached Facebook Native Ads.
     */
    fun clearAds() {
        for (ad in pendingAds) {
            ad.getAdView()?.get()?.removeAllViews()
            ad.getAdView()?.clear()
            ad.nativeAd.destroy()
        }
        pendingAds.clear()

        for (ad in usedAds) {
            ad.getAdView()?.get()?.removeAllViews()
            ad.getAdView()?.clear()
            ad.nativeAd.destroy()
        }
        usedAds.clear()
    }

    /**
     * Inserts native ads into the specified component list, at pre-defined positions.
     * Returns true if ads were inserted.
     */
    fun insertAdsIntoList(context: Context, components: MutableList<PageViewComponent>): Boolean {
        // Nothing is inserted while no ad is loaded.
        if (!hasLoadedAd(context)) {
            // Without a loaded ad the list is left untouched.
            return false
        }
        // init properties for ads placement
        val itemCountBeforeFirstAd = firstAdsPos
        val numItemsBetweenAds = adsInterval

        // cell type 2 is an ad cell
        components.removeAll { it.cellType == 2 }

        // insert Native Ad as specific common position
        var advanceItemCount = 0
        var insertFirstAd = false;
        // The list is rebuilt from a copy so ad cells can be interleaved in one pass.
        val backup = ArrayList<PageViewComponent>(components)
        components.clear()

        // With firstAdsPos 2 and adsInterval 3, A..H becomes A B ad C D E ad F G H. No ad is ever
        // placed after the last item. If firstAdsPos is not below the list size, no ad is added,
        // yet true is still returned.
        for (component in backup) {
            val insertOk: Boolean
            if (!insertFirstAd) {
                insertOk = advanceItemCount == itemCountBeforeFirstAd
                if (insertOk) {
                    insertFirstAd = true
                }
            } else {
                insertOk = advanceItemCount == numItemsBetweenAds
            }
            if (insertOk) {
                // insert Native Ad so reset numadvance counter
                components.add(PageViewComponent(2, null))
                advanceItemCount = 0
            }

            // Add content
            components.add(component)
            advanceItemCount++
        }
        return true
    }

    /**
     * Unregisters and removes all the previously loaded Facebook Native Ad views from their
     * respective ViewGroups.
     */
    fun unregisterViews() {
        // Views are released but the ads stay in usedAds, so getReadyAd can hand them out again.
        for (ad in usedAds) {
            ad.nativeAd.unregisterView()
            ad.getAdView()?.get()?.removeAllViews()
            ad.getAdView()?.clear()
        }
    }

    /**
     * Unlike clearAds, this keeps pending ads.
     */
    fun destroyUsedAds() {
        for (ad in usedAds) {
            ad.getAdView()?.get()?.removeAllViews()
            ad.getAdView()?.clear()
            ad.nativeAd.destroy()
        }
        usedAds.clear()
    }
}
