/*
 * Holds one shared set of ad objects for the app: two banner views, a native ad pool and, after
 * initialize, a native ad manager. get creates the single instance lazily. initialize starts
 * loading only when Config says ads are shown. The banners and the pool load once the MoPub SDK
 * reports it is ready, and that same callback sets isInitialized and posts a MOPUB_INITED
 * StatusEvent.
 */
package obvelor.com.mangaauto.data.ads

import android.app.Activity
import android.content.Context
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import org.greenrobot.eventbus.EventBus
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.event.StatusEvent
import obvelor.com.mangaauto.utils.AppLogger

class AdsManager(application: Context) {

    var isInitialized: Boolean = false
    private val appContext: Context = application

    val banner: BannerAdView = BannerAdView(appContext, onlyMopub = false)
    val mopubBanner: BannerAdView = BannerAdView(appContext, null, onlyMopub = true)
    val nativeAdPool: NativeAdPool = NativeAdPool(appContext)

    var nativeAdManager: NativeAdManager? = null
        private set

    fun initialize(activity: Activity) {
        // Replaced on every call, even when ads are off, so nativeAdManager is null only until the
        // first initialize.
        nativeAdManager = NativeAdManager(appContext)
        if (Config.getInstance().isShowAds) {
            val sdkConfiguration = SdkConfiguration.Builder(Config.getInstance().mopubIdBanner).build()
            MoPub.initializeSdk(activity, sdkConfiguration, object : SdkInitializationListener {
                override fun onInitializationFinished() {
                    AppLogger.log("onInitializationFinished")
                    isInitialized = true
                    banner.loadBanner()
                    mopubBanner.loadBanner()

                    nativeAdPool.load()
                    EventBus.getDefault().post(StatusEvent(StatusEvent.MOPUB_INITED))
                }
            })
            // Native ads start loading right away, without waiting for the MoPub callback above.
            nativeAdManager?.loadAds()
        }
    }

    companion object {
        var instance: AdsManager? = null
            private set

        /**
         * The context matters only on the first call. Later calls ignore it and return the
         * existing instance.
         */
        fun get(context: Context? = null): AdsManager {
            if (instance == null) {
                if (context != null) {
                    instance = AdsManager(context)
                } else {
                    instance = AdsManager(MainApplication.instance)
                }
            }
            return instance!!
        }
    }
}
