// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubVideoNativeAdRenderer (not served).
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
    }
}
