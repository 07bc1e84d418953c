// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubStreamAdPlacer (not served): it places no
// ad, so every position is the original one and the stream is shown unchanged.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStreamAdPlacer {

    public MoPubStreamAdPlacer(Activity activity) {
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
    }

    public void loadAds(String adUnitId) {
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void setItemCount(int originalCount) {
    }

    public void placeAdsInRange(int startPosition, int endPosition) {
    }

    public boolean isAd(int position) {
        return false;
    }

    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    public int getAdjustedPosition(int originalPosition) {
        return originalPosition;
    }

    public int getAdjustedCount(int originalCount) {
        return originalCount;
    }

    public void destroy() {
    }
}
