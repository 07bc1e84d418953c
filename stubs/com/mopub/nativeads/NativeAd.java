// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd (not served). No native ad is ever
// served, so none is made; the members are those the app calls on one.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAd {

    private NativeAd() {
    }

    public View createAdView(Context context, ViewGroup parent) {
        return new FrameLayout(context);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }

    public void clear(View view) {
    }

    public void destroy() {
    }
}
