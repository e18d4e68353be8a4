// Stand-in for AdMob's InterstitialAd (play-services-ads is not served here): no ad is shown; every
// load answers later on the main looper with no fill, unless a test set testLoadResult.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    /** Test hook: what later loads answer: -1 loads the ad, anything else fails with that code. */
    public static int testLoadResult = AdRequest.ERROR_CODE_NO_FILL;
    /** Test hook: the last ad made, so a test can reach its listener, e.g. to close it. */
    public static InterstitialAd last;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        last = this;
    }

    /**
     * May be set again, whereas AdMob's InterstitialAd throws IllegalStateException once an id is
     * set.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Loads even with no ad unit id set, whereas AdMob's InterstitialAd throws
     * IllegalStateException then.
     */
    public void loadAd(AdRequest adRequest) {
        final int result = testLoadResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = result == -1;
                if (adListener == null)
                    return;
                if (loaded)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(result);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing: the loaded ad is used up and stays "open" until a test calls onAdClosed. */
    public void show() {
        loaded = false;
    }
}
