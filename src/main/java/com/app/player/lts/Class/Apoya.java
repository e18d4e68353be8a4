/*
 * Offers ways to support the app: a donations screen, an interstitial ad, or a round of up to five
 * rewarded videos. The three public methods taking a View are click handlers. lanzarVideo starts a
 * video round, and each close of a rewarded video shows a toast and loads the next video until the
 * round ends. Loaded ads are shown as soon as their load callback fires.
 */
package com.app.player.lts.Class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.app.player.lts.R;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class Apoya extends AppCompatActivity implements RewardedVideoAdListener {


    /**
     * Counts rewarded videos in the current round of five. onCreate starts it at 1, and a finished
     * round resets it to 1.
     */
    int videoIndex;
    /**
     * Set to this in onCreate so the toast in the interstitial listener has a context.
     */
    Context context;
    private RewardedVideoAd rewardedVideoAd;
    InterstitialAd interstitialAd;


    /**
     * Requests a rewarded video using the id stored under key "4", only while videoIndex is below
     * 6. The video is shown later, in onRewardedVideoAdLoaded.
     */
    private void loadVideoAd() {
        if (videoIndex < 6) {

            rewardedVideoAd.loadAd(AppUtils.getStoredValue("4",this), new AdRequest.Builder().build());

        }
    }

    /**
     * Builds a fresh interstitial on every tap, replacing the previous one, and shows it with a
     * thanks toast once loaded. Load failures are ignored.
     */
    public void showInterstitial() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2",this));

        interstitialAd.loadAd(request);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    Toast.makeText(context, "Gracias", Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    public void lanzarInt(View view) {
        showInterstitial();
    }

    public void lanzarPaypal(View view) {
        startActivity(new Intent(this, DonacionesActivity.class));
    }

    public void lanzarVideo(View view) {
        loadVideoAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apoya);

        // Mobile ads are initialized and the rewarded listener is registered here, before any
        // button can trigger loadVideoAd.
        MobileAds.initialize(this,AppUtils.getStoredValue("1",this));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.apoyanos);
        // Starting at 1 makes the first close report "Video 1/5".
        videoIndex = 1;
        context = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();


            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Example: starting at 1, the closes show 1/5 through 4/5, then thanks at 5 and reset to
        // 1, so the next round again begins by showing "Video 1/5".
        if (videoIndex == 5) {

            Toast.makeText(this, "Muchas Gracias! \uD83D\uDE01", Toast.LENGTH_LONG).show();
            videoIndex = 1;
        } else {
            // The toast shows the index before it is incremented; the next video is then loaded to
            // continue the round.
            Toast.makeText(this, "Video " + videoIndex + "/5" + " \uD83D\uDE01", Toast.LENGTH_LONG).show();
            videoIndex++;

            loadVideoAd();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A load failure, whether for the first video or a later one in a round, shows this toast
        // and ends the chain, since nothing reloads after it.
        Toast.makeText(this, "Temporalmente no tenemos videos, utiliza otra forma.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
