// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView (see Ad.java). No native ad ever
// loads, so render is never reached with one.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView {

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd) {
        return new FrameLayout(context);
    }
}
