/*
 * Shows the "info" intent extra as text, then sets up an interstitial ad. Both the ad app id and
 * the ad unit id come from AppUtils.getStoredValue("2", ...). The ad listener is attached only
 * when the unit id equals one of two fixed ids; any other id shows a dialog saying the app was
 * modified. With the listener attached, a loaded ad is shown at once, and some load errors open a
 * message dialog through HomeActivity.showMessageDialog.
 */
package com.app.player.lts.Class;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.app.player.lts.R;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class InfoActivity extends AppCompatActivity {
    TextView infoText;
    InterstitialAd interstitialAd;

    public void initAds(final Context appContext) {

        MobileAds.initialize(appContext, AppUtils.getStoredValue("2", this));
        AdRequest adRequest = new AdRequest.Builder().build();


        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", this));
        interstitialAd.loadAd(adRequest);


        // Showing the ad depends on this match. With any other id the load still runs but has no
        // listener, so nothing is shown when it completes.
        if (
                interstitialAd.getAdUnitId().equals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX") ||
                        interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")
                ) {


            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();


                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A network error and any unlisted code show a dialog. No-fill and
                    // invalid-request errors show nothing.
                    if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {

                        HomeActivity.showMessageDialog(appContext, "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                    } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {

                    } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        return;

                    } else {

                        HomeActivity.showMessageDialog(appContext, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");
                    }
                }

                @Override
                public void onAdLoaded() {

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();

                    }
                }
            });
        } else {
            HomeActivity.showMessageDialog(appContext, "La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);


        infoText = findViewById(R.id.info);
        String info = getIntent().getStringExtra("info");
        infoText.setText(info);
        initAds(this);
    }
}
