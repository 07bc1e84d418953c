// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings (see Ad.java).
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
