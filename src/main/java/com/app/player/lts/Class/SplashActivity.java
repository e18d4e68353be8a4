/*
 * Shows the launch screen while two requests run on one Volley queue. fetchConfig stores
 * '#'-separated remote parameters in default SharedPreferences under keys "1" to "5"; other code
 * reads the ad app id from "1" and the ad unit id from "2". On each resume a second request checks
 * whether the device is banned. A ban reply opens Baneada. Any other reply picks the next screen
 * from the launch extra "destino", marks it with "publi" and passes it to launchWithAd.
 * launchWithAd shows an interstitial and moves on when the ad closes or for some load errors. It
 * relies on the static appContext being the live splash activity, since it casts it to Activity to
 * finish it.
 */
package com.app.player.lts.Class;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts_player.Other.Baneada;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {
    /**
     * Static, set in onCreate. launchWithAd uses it to build the ad, start the next screen and
     * finish the splash.
     */
    static Context appContext;
    static InterstitialAd interstitialAd;
    Intent nextIntent;
    Bundle extras;
    SharedPreferences preferences;
    RequestQueue requestQueue;

    /**
     * Opens the next screen and finishes the splash when the ad closes or on a no-fill error. An
     * invalid-request error does the same only in TV mode. A network error or any other code shows
     * a message, and the splash stays.
     */
    public static void launchWithAd(final Intent nextIntent) {
        MobileAds.initialize(appContext, AppUtils.getStoredValue("1", appContext));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", appContext));

        // Refuse to run when the ad unit id has been altered
        if (!(interstitialAd.getAdUnitId().equals("ca-app-pub-0000000000000000/0000000000") || interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712"))) {

            HomeActivity.showMessageDialog(appContext, "La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        } else {
            // Unlike SeriesActivity, the ad is loaded only after the id check passes.
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    super.onAdClosed();
                    appContext.startActivity(nextIntent);
                    ((Activity) appContext).finish();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    switch (error) {
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            if (HomeActivity.isTvMode(appContext)) {
                                appContext.startActivity(nextIntent);
                                ((Activity) appContext).finish();
                            }
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:

                            HomeActivity.showMessageDialog(appContext, "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            appContext.startActivity(nextIntent);
                            ((Activity) appContext).finish();
                            break;
                        default:

                            HomeActivity.showMessageDialog(appContext, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");
                            break;
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
        }
    }

    // Stores the '#'-separated remote parameters under the keys "1" to "5"
    private void fetchConfig() {
        requestQueue = Volley.newRequestQueue(this);
        StringRequest paramsRequest = new StringRequest(
                Request.Method.GET, "https://api.backend.example/Testparam_a.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Needs at least five '#'-separated parts; with a shorter reply nothing is stored.
                String[] params = response.split("#");
                // For example, "a#b#c#d#e" stores "a" under "1" through "e" under "5". Parts after
                // the fifth are ignored.
                if (params.length < 5)
                    return;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("1", params[0]);
                editor.putString("2", params[1]);
                editor.putString("3", params[2]);
                editor.putString("4", params[3]);
                editor.putString("5", params[4]);
                // commit writes synchronously, so the values are in place before this callback
                // returns.
                editor.commit();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Splash", "Error");
            }
        }

        );
        requestQueue.add(paramsRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        appContext = this;
        // fetchConfig reads preferences only in its callback. Volley delivers that callback on the
        // main thread after onCreate returns, by which time the next line has set preferences. It
        // also creates the queue that onResume and onDestroy use.
        fetchConfig();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        System.out.println("android ID: " + android_id);
    }

    @Override
    protected void onResume() {


        super.onResume();
        final SplashActivity me = this;
        // Runs on every resume, on the queue made in onCreate. On a network error nothing happens
        // and the splash stays.
        StringRequest banRequest = new StringRequest(
                Request.Method.GET, "https://api.backend.example/banrevtv2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response starting with "0," means the device is banned
                if (response.startsWith("0,")) {
                    Intent intent = new Intent(me, Baneada.class);
                    // A limit of -1 keeps empty trailing parts. For example, "0,abc" passes "abc"
                    // as the extra "url".
                    intent.putExtra("url", response.split(",", -1)[1]);
                    startActivity(intent);
                    finish();
                } else {
                    // Any exception falls back to the home screen. That happens when getExtras
                    // returns null, or when "destino" is missing so the switch gets null. With an
                    // empty bundle nextIntent stays unset on the first resume, so putExtra throws
                    // and the catch also picks home.
                    extras = getIntent().getExtras();
                    try {

                        if (!extras.isEmpty()) {
                            String destino = extras.getString("destino");
                            System.out.println("el destino es: " + destino);
                            switch (destino) {
                                case "series":
                                    nextIntent = new Intent(me, SeriesActivity.class);
                                    break;
                                case "peliculas":
                                    System.out.println("entro por eventos");
                                    nextIntent = new Intent(me, NavigationPeliculasActivity.class);
                                    break;
                                case "info":
                                    nextIntent = new Intent(me, InfoActivity.class);
                                    nextIntent.putExtra("info", extras.getString("msg"));
                                    break;
                                case "television":
                                    nextIntent = new Intent(me, NavigationDrawerActivity.class);
                                    break;
                                case "eventos":
                                    System.out.println("entro por eventos");
                                    nextIntent = new Intent(me, EventosActivity.class);
                                    break;
                                default:
                                    nextIntent = new Intent(me, HomeActivity.class);
                                    System.out.println("entro a crear el home 1");
                            }

                        }
                        // SeriesActivity checks this extra to show its own interstitial on
                        // arrival.
                        nextIntent.putExtra("publi","si");
                        launchWithAd(nextIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        nextIntent = new Intent(me, HomeActivity.class);
                        // The fallback intent does not carry "publi".
                        launchWithAd(nextIntent);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }

        );
        requestQueue.add(banRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in fetchConfig, so its dispatcher threads end with the splash.
        requestQueue.stop();
    }

}
