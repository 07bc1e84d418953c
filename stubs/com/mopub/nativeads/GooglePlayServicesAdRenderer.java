// Stand-in for MoPub's AdMob mediation renderer com.mopub.nativeads.GooglePlayServicesAdRenderer
// (not served).
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    public GooglePlayServicesAdRenderer(MediaViewBinder mediaViewBinder) {
    }
}
