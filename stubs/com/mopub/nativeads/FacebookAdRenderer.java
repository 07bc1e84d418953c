// Stand-in for MoPub's Facebook mediation renderer com.mopub.nativeads.FacebookAdRenderer (not
// served); nothing reads the ids since no native ad is served.
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    /**
     * The binder is dropped here; the SDK's renderer keeps it and fills the ad layout's views by
     * its ids.
     */
    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
    }

    public static final class FacebookViewBinder {

        private FacebookViewBinder() {
        }

        public static final class Builder {

            public Builder(int layoutId) {
            }

            public Builder titleId(int id) {
                return this;
            }

            public Builder textId(int id) {
                return this;
            }

            public Builder mediaViewId(int id) {
                return this;
            }

            public Builder adIconViewId(int id) {
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                return this;
            }

            public Builder callToActionId(int id) {
                return this;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder();
            }
        }
    }
}
