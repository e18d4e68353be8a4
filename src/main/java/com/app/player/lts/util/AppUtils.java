/*
 * Static helpers: a grid column count from the screen width in dp, a decrypted read from default
 * shared preferences, and a comparison of an interstitial's ad unit with two fixed strings.
 */
package com.app.player.lts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.InterstitialAd;

public class AppUtils {
    /**
     * Divides the screen width in dp by the item width and truncates. For example, 1080 px at
     * density 3.0 is 360 dp, so a width of 150 gives 2 columns. A width of zero makes the float
     * division Infinity, which the cast turns into Integer.MAX_VALUE.
     */
    public static int getColumnCount(Context context,int width) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        return (int) (dpWidth/width);
    }
    public static String getStoredValue(String key,Context context) {
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key falls back to "-", which is passed on to AesCipher.decrypt like any stored
        // value.
        String value=prefs.getString(key,"-");
        String decoded=AesCipher.decrypt("YOUR_AES_KEY_16B",value).getData();
        return decoded;
    }
    public static void checkAdUnit(InterstitialAd interstitialAd,Context context) {
        String release="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        String testing="ca-app-pub-3940256099942544/1033173712";
        // the result of this check is not used
        if (interstitialAd.getAdUnitId().equals(release)) {
            interstitialAd.getAdUnitId().equals(testing);
        }
    }


}
