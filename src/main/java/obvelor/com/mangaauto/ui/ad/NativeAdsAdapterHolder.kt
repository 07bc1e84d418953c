/*
 * Wraps a list's RecyclerView adapter in a MoPub adapter that inserts native ads at positions set
 * by the server, and sets up how those ads are requested and drawn. The init block builds the
 * requested asset set and the binders that map ad fields to view ids in the given layouts. It then
 * registers Google, static MoPub and Facebook renderers on the wrapper, and finally starts loading
 * with the native unit id from Config. destroyAds tears the wrapper's ads down and drops its load
 * listener.
 */
package obvelor.com.mangaauto.ui.ad

import android.app.Activity

import androidx.recyclerview.widget.RecyclerView

import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder

import java.util.EnumSet

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config

/**
 * The three layout ids choose the layouts for static, Google media and Facebook ads. isLargeCell
 * only adds a main image or media view binding to the static and Facebook binders; the layouts
 * stay as given.
 */
class NativeAdsAdapterHolder(
    activity: Activity,
    originalAdapter: RecyclerView.Adapter<*>,
    layoutId: Int = R.layout.native_ads_layout_full,
    videoLayoutId: Int = R.layout.video_ad_list_item,
    facebookLayoutId: Int = R.layout.native_ads_facebook_layout_cell,
    isLargeCell: Boolean = false
) {

    /**
     * Declared above the init block, so it is built before init runs and the renderers can be
     * registered on it there.
     */
    val adapter: MoPubRecyclerAdapter =
        MoPubRecyclerAdapter(activity, originalAdapter, MoPubNativeAdPositioning.MoPubServerPositioning())

    init {
        // Only these four assets are asked for; a main image is not in the set even when
        // isLargeCell binds one.
        val desiredAssets: EnumSet<RequestParameters.NativeAdAsset> =
            EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
            )
        val parameters: RequestParameters = RequestParameters.Builder().desiredAssets(desiredAssets).build()
        val viewBinder: ViewBinder = if (!isLargeCell) {
            ViewBinder.Builder(layoutId)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()
        } else {
            ViewBinder.Builder(layoutId)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()
        }

        // Construct a MediaViewBinder to declare views in your videoAd layout.xml
        val mediaViewBinder: MediaViewBinder = MediaViewBinder.Builder(videoLayoutId)
            .mediaLayoutId(R.id.native_media_layout)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()

        // Construct a renderer and register a video ad renderer.
        val moPubStaticNativeAdRenderer = MoPubStaticNativeAdRenderer(viewBinder)
        // The Google renderer uses the media binder and so the videoLayoutId layout, while the
        // static MoPub renderer uses viewBinder and layoutId.
        adapter.registerAdRenderer(GooglePlayServicesAdRenderer(mediaViewBinder))
        adapter.registerAdRenderer(moPubStaticNativeAdRenderer)
        val facebookAdRenderer = if (!isLargeCell) {
            FacebookAdRenderer(
                FacebookAdRenderer.FacebookViewBinder.Builder(facebookLayoutId)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .adIconViewId(R.id.native_icon_image)
                    .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                    .callToActionId(R.id.native_cta)
                    .build()
            )
        } else {
            FacebookAdRenderer(
                FacebookAdRenderer.FacebookViewBinder.Builder(facebookLayoutId)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mediaViewId(R.id.native_main_image)
                    .adIconViewId(R.id.native_icon_image)
                    .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                    .callToActionId(R.id.native_cta)
                    .build()
            )
        }
        adapter.registerAdRenderer(facebookAdRenderer)
        // Runs last, after all three renderers are registered; the ad unit id comes from the
        // shared Config instance.
        adapter.loadAds(Config.instance.mopubIdNative, parameters)
    }

    /**
     * Destroys the wrapper's ads first, then clears its ad loaded listener.
     */
    fun destroyAds() {
        adapter.destroy()
        adapter.setAdLoadedListener(null)
    }

}
