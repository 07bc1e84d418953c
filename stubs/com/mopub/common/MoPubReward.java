// Stand-in for the MoPub SDK's com.mopub.common.MoPubReward (not served): a type only, since no
// rewarded video ever plays.
package com.mopub.common;

public final class MoPubReward {

    private MoPubReward() {
    }
}
