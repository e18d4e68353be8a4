/*
 * Splash screen that gates entry to the player through a chain of network callbacks. onCreate
 * starts a pulsing fade, reads ANDROID_ID and calls fetchBanner. Unless that reply redirects to
 * Baneada, fetchParams posts the id, stores five values in default shared preferences and calls
 * showAdThenStart. That method decrypts two of the stored values for ad setup and compares the ad
 * unit with two fixed strings. It opens HomePlayerActivity only after an interstitial closes or
 * fails with particular codes. Network errors at any step show a dialog and leave the splash on
 * screen.
 */
package com.app.player.lts_player.Other;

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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.R;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;

public class NewS extends AppCompatActivity {
    SharedPreferences prefs;
    String androidId;
    /**
     * A static reference to this activity, set in onCreate before the chain starts.
     * showAdThenStart and the ad callbacks use it as their Context.
     */
    static Context appContext;
    /**
     * Created anew on each showAdThenStart call. The listener reads it back to show the ad once it
     * has loaded.
     */
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    static final String NO_CONNECTION = "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.";
    /**
     * Sends the device id as "did" and expects five fields separated by '#'. They are stored under
     * keys "1" to "5", and showAdThenStart reads back "1" and "2". With fewer than five fields
     * nothing is saved and no screen opens.
     */
    private void fetchParams() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/paramlts1-0.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("la respuesta es: "+response);
                        // split drops trailing empty strings. For example, "a#b#c#d#" yields four
                        // fields and is rejected below.
                        String datos[] = response.split("#");
                        if (datos.length < 5)
                            return;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("1", datos[0]);
                        editor.putString("2", datos[1]);
                        editor.putString("3", datos[2]);
                        editor.putString("4", datos[3]);
                        editor.putString("5", datos[4]);
                        // commit is synchronous, so the values are in place before showAdThenStart
                        // reads keys 1 and 2.
                        editor.commit();
                        Intent intent = new Intent(NewS.this, HomePlayerActivity.class);
                        showAdThenStart(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Splash", "Error");
                        HomeActivity.showMessageDialog(NewS.this, NO_CONNECTION);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // androidId is read in onCreate before fetchBanner starts the chain, so it is set
                // by the time Volley builds the form parameters.
                params.put("did", androidId);
                return params;
            }

        };
        // Each call builds its own request queue.
        Volley.newRequestQueue(this).add(stringRequest);
    }
    public void showAdThenStart(final Intent intent) {
        // The app id and ad unit come from preference keys 1 and 2, decrypted through
        // AppUtils.getStoredValue.
        MobileAds.initialize(appContext, AppUtils.getStoredValue("1",appContext));
        adRequest = new AdRequest.Builder().build();
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2",appContext));
        String release="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        String testing="ca-app-pub-3940256099942544/1033173712";
        // Any ad unit other than the two fixed strings stops here with a dialog. No ad loads and
        // the home screen never opens.
        if (!interstitialAd.getAdUnitId().equals(release) && !interstitialAd.getAdUnitId().equals(testing)) {
            HomeActivity.showMessageDialog(NewS.this,"La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        }
        else {
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On a network error, the no-connection dialog is shown and the splash stays.
                    // On no fill, the home screen opens. On an invalid request, the home screen
                    // opens only in TV mode; otherwise nothing happens. Any other code asks for a
                    // Google Play services update.
                    if (errorCode==AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        HomeActivity.showMessageDialog(appContext,NO_CONNECTION);
                    }
                    else if (errorCode==AdRequest.ERROR_CODE_NO_FILL) {
                        startActivity(intent);
                        finish();
                    }
                    else if (errorCode==AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        if (HomeActivity.isTvMode(appContext)){
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        HomeActivity.showMessageDialog(NewS.this,"Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, " +
                                "si tienes dudas escríbenos y te ayudamos");
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Shows the ad as soon as it loads. Closing it then starts the home screen
                    // through onAdClosed.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
        }
    }
    /**
     * A response starting with "0," opens Baneada, passing the second comma-separated field as the
     * URL, and closes this screen. Any other response moves on to fetchParams. A request error
     * shows the no-connection message over the splash.
     */
    void fetchBanner() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/banltsplayerv1-0",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.startsWith("0,")) {
                            // The limit of -1 keeps empty fields. A reply of exactly "0,"
                            // therefore yields an empty URL, and Baneada then loads nothing.
                            String url = response.split(",", -1)[1];
                            Intent intent = new Intent(NewS.this, Baneada.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            finish();
                        }else {
                            fetchParams();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeActivity.showMessageDialog(NewS.this, NO_CONNECTION);
                    }
                });
        Volley.newRequestQueue(this).add(stringRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_splash);
        // Lets the layout extend under the system bars on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        ImageView splash=(ImageView)findViewById(R.id.img_inicio);
        // Fades from transparent to opaque over 800 ms after a 20 ms offset, then reverses.
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(800);
        fadeInAnimation.setStartOffset(20);
        fadeInAnimation.setRepeatMode(Animation.REVERSE);
        // The fade keeps pulsing until the screen closes.
        fadeInAnimation.setRepeatCount(Animation.INFINITE);
        splash.startAnimation(fadeInAnimation);
        androidId= Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        prefs = PreferenceManager.getDefaultSharedPreferences(NewS.this);
        appContext=NewS.this;
        fetchBanner();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
