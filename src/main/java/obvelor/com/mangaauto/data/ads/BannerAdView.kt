/*
 * A vertical LinearLayout that shows one banner ad, with the ad network chosen when the view is
 * built. With onlyMopub, the inflated MoPubView gets the MoPub-only unit. Otherwise Config picks
 * AdMob first, then Facebook, and falls back to the MoPubView with the regular MoPub unit. AdMob
 * and Facebook banners start loading in init and add themselves to the layout once loaded. The
 * MoPubView stays hidden until loadBanner is called and a banner arrives.
 */
package obvelor.com.mangaauto.data.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.utils.AppLogger

class BannerAdView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0,
                                             var onlyMopub: Boolean = false
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.banner_ads_layout, this)
        orientation = VERTICAL

        // Hidden by default so an empty MoPub slot takes no space. Only the MoPub listeners below
        // make it visible, once a banner loads.
        findViewById<MoPubView>(R.id.adview).visibility = View.GONE
        // Read once here. Changing onlyMopub later affects only loadBanner, not which network was
        // set up.
        if (onlyMopub) {
            findViewById<MoPubView>(R.id.adview).adUnitId = Config.getInstance().mopubOnlyIdBanner
            findViewById<MoPubView>(R.id.adview).bannerAdListener = object : MoPubView.BannerAdListener {
                override fun onBannerLoaded(banner: MoPubView) {
                    AppLogger.log("onBannerLoaded")
                    findViewById<MoPubView>(R.id.adview).visibility = View.VISIBLE
                }

                override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
                    AppLogger.log("onBannerFailed " + errorCode)
                }

                override fun onBannerClicked(banner: MoPubView?) {
                    AppLogger.log("onBannerClicked")
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    AppLogger.log("onBannerExpanded")
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    AppLogger.log("onBannerCollapsed")
                }
            }
        } else {
            // AdMob wins when both isShowAbmobBanner and isShowFbBanner are true. Facebook is used
            // only when AdMob is off.
            if (Config.getInstance().isShowAbmobBanner) {
                val adView = AdView(context)
                adView.adSize = AdSize.BANNER
                adView.adUnitId = Config.getInstance().admobIdBanner
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // Detached first because addView throws if the view already has a parent,
                        // which can happen if onAdLoaded fires more than once.
                        if (adView.parent != null)
                            (adView.parent as ViewGroup).removeView(adView)
                        addView(adView)
                    }
                }
                adView.loadAd(AdRequest.Builder().build())
            } else if (Config.getInstance().isShowFbBanner) {
                AdSettings.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                val fbAdView = com.facebook.ads.AdView(context, Config.getInstance().facebookIdBanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50)
                fbAdView.setAdListener(object : com.facebook.ads.AdListener {
                    override fun onAdLoaded(ad: Ad) {
                        // Added only after a successful load, so a failed Facebook request just
                        // logs and leaves the layout without a banner.
                        addView(fbAdView)
                    }

                    override fun onError(ad: Ad, error: AdError) {
                        AppLogger.log("FbBanner loadFail()")
                    }

                    override fun onAdClicked(ad: Ad) {

                    }

                    override fun onLoggingImpression(ad: Ad) {

                    }
                })
                fbAdView.loadAd()
            } else {
                // Fallback when neither AdMob nor Facebook is enabled. Loading waits for
                // loadBanner, which AdsManager calls once the MoPub SDK finishes initializing.
                findViewById<MoPubView>(R.id.adview).adUnitId = Config.getInstance().mopubIdBanner
                findViewById<MoPubView>(R.id.adview).bannerAdListener = object : MoPubView.BannerAdListener {
                    override fun onBannerLoaded(banner: MoPubView) {
                        AppLogger.log("onBannerLoaded")
                        findViewById<MoPubView>(R.id.adview).visibility = View.VISIBLE
                    }

                    override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
                        AppLogger.log("onBannerFailed " + errorCode)
                    }

                    override fun onBannerClicked(banner: MoPubView?) {
                        AppLogger.log("onBannerClicked")
                    }

                    override fun onBannerExpanded(banner: MoPubView?) {
                        AppLogger.log("onBannerExpanded")
                    }

                    override fun onBannerCollapsed(banner: MoPubView?) {
                        AppLogger.log("onBannerCollapsed")
                    }
                }
            }
        }

    }

    /**
     * Loads the MoPubView only in the cases where init configured it: the MoPub-only view, or a
     * regular view with both AdMob and Facebook off. In the AdMob or Facebook case it does
     * nothing, since those banners already started loading in init.
     */
    fun loadBanner() {
        if (onlyMopub || (!Config.getInstance().isShowAbmobBanner && !Config.getInstance().isShowFbBanner)) {
            findViewById<MoPubView>(R.id.adview).loadAd()
        }
    }
}
