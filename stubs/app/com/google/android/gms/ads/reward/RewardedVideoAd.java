// Stand-in for AdMob's RewardedVideoAd (play-services-ads is not served here): no video is shown;
// every load answers later on the main looper with no fill (3), unless a test set testLoadResult.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    /** Test hook: what later loads answer: -1 loads the video, anything else fails with that code. */
    public static int testLoadResult = AdRequest.ERROR_CODE_NO_FILL;
    /** Test hook: the last one made, so a test can reach its listener, e.g. to reward or close. */
    public static RewardedVideoAd last;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd() {
        last = this;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    /**
     * Never requests an ad from AdMob; the ad unit id and the request are ignored.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        final int result = testLoadResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = result == -1;
                if (listener == null)
                    return;
                if (loaded)
                    listener.onRewardedVideoAdLoaded();
                else
                    listener.onRewardedVideoAdFailedToLoad(result);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing: the loaded video is used up; a test calls onRewarded / onRewardedVideoAdClosed. */
    public void show() {
        loaded = false;
    }

    /**
     * pause, resume and destroy do nothing here, while AdMob's pause, resume and release the ad.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
