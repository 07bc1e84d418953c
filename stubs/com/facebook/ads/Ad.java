// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: audience-network-sdk 5.1.0 is served but
// can't run under Robolectric (see the README's Stand-ins).
package com.facebook.ads;

public interface Ad {
}
