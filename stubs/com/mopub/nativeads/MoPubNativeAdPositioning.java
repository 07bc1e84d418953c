// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubNativeAdPositioning (not served).
package com.mopub.nativeads;

public final class MoPubNativeAdPositioning {

    private MoPubNativeAdPositioning() {
    }

    public static final class MoPubServerPositioning {

        public MoPubServerPositioning() {
        }
    }
}
