// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem (not served): a
// type only, since no rewarded video ever plays.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
