/*
 * Shows a cached native ad in this holder: the ad builds, renders and prepares its view, the
 * cached entry keeps a weak reference to that view, and it replaces all children of the item view.
 * A null ad changes nothing.
 */
package obvelor.com.mangaauto.ui.ad

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import obvelor.com.mangaauto.data.ads.NativeAdPool

class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(cachedAd: NativeAdPool.CachedAd?) {
        if (cachedAd != null) {
            val nativeAd = cachedAd.nativeAd
            // The cast requires the item view to be a ViewGroup; any other view throws
            // ClassCastException here.
            val nativeAdView = nativeAd.createAdView(itemView.context, itemView as ViewGroup)
            cachedAd.nativeAd.renderAdView(nativeAdView)
            cachedAd.nativeAd.prepare(nativeAdView)
            cachedAd.viewRef = WeakReference(nativeAdView)
            (itemView as ViewGroup).removeAllViews()
            (itemView as ViewGroup).addView(nativeAdView)
        }
    }
}
