// Stand-in for the MoPub SDK's com.mopub.nativeads.RequestParameters (not served).
package com.mopub.nativeads;

import java.util.EnumSet;

public final class RequestParameters {

    private RequestParameters() {
    }

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }

    public static final class Builder {

        /**
         * The assets are dropped; the SDK's builder keeps them.
         */
        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
