/*
 * Keeps a small pool of native ads that are loaded through one MoPubNative loader and handed out
 * one at a time. load() builds the loader, registers layout renderers and makes the first request.
 * From then on, each successful load adds the ad to readyAds and asks for another until five ads
 * are held. acquireAd() gives out unexpired ready ads first and moves each one to usedAds. When
 * none are ready, it rotates through unexpired used ads. Only when every ad is expired does
 * refill() evict the expired ads and request more.
 */
package obvelor.com.mangaauto.data.ads

import android.content.Context
import android.view.View
import obvelor.com.mangaauto.utils.AppLogger
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder
import java.lang.ref.WeakReference
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config

class NativeAdPool(private val app: Context) {

    /**
     * Stays null until load() runs, so refill() cannot request ads before load() has been called;
     * each call to load() replaces the loader.
     */
    var adLoader: MoPubNative? = null
        private set
    private val nativeAdUnitId: String = Config.getInstance().mopubIdNative
    /**
     * Holds loaded ads that have not been handed out yet; the load listener appends to it and
     * acquireAd() takes from the front.
     */
    val readyAds: MutableList<CachedAd> = ArrayList<CachedAd>()
    /**
     * Holds ads already handed out; acquireAd() reuses them in rotation when readyAds has no
     * unexpired entry.
     */
    private val usedAds: MutableList<CachedAd> = ArrayList<CachedAd>()
    /**
     * Counts both lists and is compared against 5 to cap how many ads the pool requests.
     */
    private val totalCount: Int
        get() = readyAds.size + usedAds.size

    /**
     * timestamp records the load time that isExpired() measures against; viewRef is weak so the
     * pool does not keep a view alive, and any view it still points to is passed to
     * nativeAd.clear() before the ad is reused or destroyed.
     */
    inner class CachedAd(var slotId: Int = -1, var timestamp: Long = 0, var nativeAd: NativeAd) {
        var viewRef: WeakReference<View>? = null
    }

    fun load() {

        AppLogger.log("MoPubNative Start load")
        adLoader = MoPubNative(app, nativeAdUnitId, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(ad: NativeAd?) {
                AppLogger.log("onNativeLoad")
                if (ad != null) {
                    // For example, with 4 ads already held, this add makes totalCount 5, so no
                    // further request is made.
                    readyAds.add(CachedAd(timestamp = System.currentTimeMillis(),nativeAd = ad))
                    if (totalCount < 5) adLoader?.makeRequest()
                }
            }

            // A failure ends the chain of requests; the next request only comes from refill()
            // inside acquireAd().
            override fun onNativeFail(errorCode: NativeErrorCode?) {
                AppLogger.log("onNativeFail")
            }
        })

        // FOR MoPub Ads Native
        val binder = ViewBinder.Builder(R.layout.native_ads_layout_full)
            .mainImageId(R.id.native_main_image)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()
        val videoBinder = MediaViewBinder.Builder(R.layout.video_ad_list_item)
            .mediaLayoutId(R.id.native_media_layout)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()

        val staticAdRenderer = MoPubStaticNativeAdRenderer(binder)
        val googleAdRenderer = GooglePlayServicesAdRenderer(videoBinder)
        // Renderers must be registered before makeRequest() so that loaded ads can be rendered.
        adLoader!!.registerAdRenderer(googleAdRenderer)
        adLoader!!.registerAdRenderer(staticAdRenderer)

        val adViewBinder =
            MediaViewBinder.Builder(R.layout.video_ad_list_item)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaLayoutId(R.id.native_media_layout)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()

        // MoPub Video Ads Renderer
        val videoNativeAdRenderer = MoPubVideoNativeAdRenderer(adViewBinder)
        adLoader!!.registerAdRenderer(videoNativeAdRenderer)

        // FOR FACEBOOK ADS
        val adapterBinder = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ads_facebook_layout_full)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .mediaViewId(R.id.native_main_image)
            .adIconViewId(R.id.native_icon_image)
            .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
            .callToActionId(R.id.native_cta)
            .build()
        val fAdRender = FacebookAdRenderer(adapterBinder)
        adLoader!!.registerAdRenderer(fAdRender)
        // Starts the chain; each successful load in the listener triggers the next request.
        adLoader!!.makeRequest()
    }

    /**
     * Evicting first means totalCount counts only live ads; only one request is made here, and the
     * listener continues the chain.
     */
    private fun refill() {
        evictExpired(readyAds)
        evictExpired(usedAds)
        if (totalCount < 5 && adLoader != null) {
            adLoader!!.makeRequest()
        }
    }

    /**
     * Uses an explicit iterator so entries can be removed while looping; each expired ad is
     * detached from its view and destroyed.
     */
    private fun evictExpired(adList: MutableList<CachedAd>) {
        val iter = adList.iterator()
        while (iter.hasNext()) {
            val cached = iter.next()
            if (isExpired(cached)) {
                cached.viewRef?.get()?.let { cached.nativeAd.clear(it) }
                cached.nativeAd.destroy()
                iter.remove()
            }
        }
    }

    // Ads older than five minutes are considered expired
    private fun isExpired(cached: CachedAd) = System.currentTimeMillis() - cached.timestamp > 300000

    fun acquireAd(): CachedAd? {
        // Expired entries are skipped here but stay in the list until refill() evicts them.
        for (i in readyAds.indices) {
            val cached = readyAds[i]
            if (!isExpired(cached)) {
                cached.viewRef?.get()?.let { cached.nativeAd.clear(it) }
                // Removing by index inside the loop is fine because the method returns immediately
                // after.
                readyAds.removeAt(i)
                usedAds.add(cached)
                return cached
            }
        }
        for (i in usedAds.indices) {
            val cached = usedAds[i]
            if (!isExpired(cached)) {
                cached.viewRef?.get()?.let { cached.nativeAd.clear(it) }
                // Moving the ad to the end rotates reuse: with usedAds [A, B] both fresh, A is
                // returned and the list becomes [B, A].
                usedAds.remove(cached)
                usedAds.add(cached)
                return cached
            }
        }
        refill() // No unexpired ad available, serve nothing and trigger refill
        return null
    }

    companion object

}
