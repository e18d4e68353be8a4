// Stand-in for AdMob's RewardItem (play-services-ads is not served here); a test makes its own.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike AdMob's.
 */
public interface RewardItem {
}
