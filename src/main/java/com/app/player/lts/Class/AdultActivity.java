/*
 * Loads a list of channels from one of three servers and shows them in a grid, alongside a banner
 * ad and an interstitial ad. onCreate sets up the banner, the request queue and the list, then
 * calls loadChannels; the activity itself is both listener and error listener for that request. On
 * failure onErrorResponse moves urlIndex to the next server and retries, showing an error dialog
 * after the third failure. On success onResponse maps each JSON entry to a VideoItem and
 * setupRecycler binds the list to a grid, while setupAds loads an interstitial that shows itself
 * once loaded.
 */
package com.app.player.lts.Class;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;
import com.app.player.lts.adapter.ChannelAdapter2;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts.util.DialogHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdultActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener<JSONObject> {

    private RecyclerView recyclerView;
    /**
     * Filled by onResponse and handed to the adapter in setupRecycler; entries are only ever
     * appended.
     */
    private ArrayList<VideoItem> movieList;
    private ChannelAdapter2 adapter;
    private RequestQueue requestQueue;
    private JsonObjectRequest jsonRequest;
    /**
     * Index into serverUrls for the current attempt. It starts at 0 by default and only grows, so
     * a retry never goes back to an earlier server.
     */
    int urlIndex;
    InterstitialAd interstitialAd;

    /**
     * Tried in order by loadChannels; the bound of 3 in onErrorResponse matches this array's
     * length.
     */
    private String[] serverUrls = new String[]{"https://server.backend.example/e", "https://server1.backend.example/e", "https://server2.backend.example/e"};

    /**
     * The request carries the app version string. Success arrives in onResponse(JSONObject) and failure in
     * onErrorResponse(VolleyError).
     */
    private void loadChannels() {


        // Example: with urlIndex 1 the request goes to the second server, with the channels script
        // path and the version string resource as the v parameter.
        String url = serverUrls[urlIndex] + "/ws_JSONConsultarTvCanalesAdult.php?v=" + getString(R.string.version_app);
        System.out.println("la url es: " + url);
        jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, this, this);
        requestQueue.add(jsonRequest);
    }

    /**
     * Loads an interstitial using the ad unit id stored under key "2". If that id matches neither
     * of the two fixed ids, a message dialog appears and no listener is attached, so nothing in
     * this code ever shows the requested ad.
     */
    public void setupAds(final Context context) {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2",this ));
        interstitialAd.loadAd(request);
        // Refuse to run when the stored ad unit id is not one of the expected ones
        if (!interstitialAd.getAdUnitId().equals("YOUR_INTERSTITIAL_AD_UNIT_ID") && !interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")) {
            HomeActivity.showMessageDialog(context
                    , "La aplicaci\u00f3n fue modificada, por lo cual no puede ser usada. \n Si tienes dudas cont\u00e1ctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
            return;
        }


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String s;
                // Network errors and any code other than invalid request or no fill produce a
                // message dialog; invalid request and no fill return silently.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        s = "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecr\u00edbenos.";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    case AdRequest.ERROR_CODE_NO_FILL:
                        return;
                    default:
                        s = "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escr\u00edbenos y te ayudamos";
                        break;
                }
                HomeActivity.showMessageDialog(context
                        , s);


            }

            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult);
        // Mobile ads are initialized with the value stored under key "1" before the banner is
        // loaded.
        MobileAds.initialize(this, AppUtils.getStoredValue("1",this));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        getSupportActionBar().setTitle("Adultos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_canal);
        movieList = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        // loadChannels runs before setupAds, but both are asynchronous, so the channel response
        // and the interstitial can arrive in either order.
        loadChannels();

        setupAds(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Try the next server before giving up
        urlIndex++;
        // Example: the first failure moves urlIndex to 1 and retries, the second moves it to 2 and
        // retries, and the third moves it to 3 and shows the retry dialog instead.
        if (urlIndex < 3)
            loadChannels();
        else {

            new DialogHelper().showDialog(this,
                    "Ouchhh!", "Intenta de nuevo.");
        }

    }

    @Override
    public void onResponse(JSONObject response) {
        // optJSONArray returns null when "tvCanales" is missing or is not an array; array.length()
        // then throws, and the catch below turns that into the error dialog.
        JSONArray array = response.optJSONArray("tvCanales");
        JSONObject objeto;

        try {


            for (int i = 0; i < array.length(); i++) {

                VideoItem videoItem = new VideoItem();
                objeto = array.getJSONObject(i);
                videoItem.setTitle(objeto.optString("nombre_ch"));
                videoItem.setImage(objeto.optString("img_ch"));
                videoItem.setGenre(objeto.optString("nombre_genero"));
                // Values go into setters whose names differ from the keys: the id into year, the
                // genre code into duration, the stream address into description and the token into
                // url. Readers of VideoItem must read them under these setter names.
                videoItem.setYear(objeto.optString("id_ch"));
                videoItem.setDuration(objeto.optString("genero_ch"));
                videoItem.setDescription(objeto.optString("url_ch"));
                videoItem.setUrl(objeto.optString("token_ch"));
                movieList.add(videoItem);


            }


            // The grid is built only after every entry has parsed. A bad entry partway through
            // skips setupRecycler and shows the error dialog, though the entries before it stay in
            // movieList.
            setupRecycler();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("la excepcion es: " + e.getMessage());
            new DialogHelper().showDialog(this,
                    "Error!", "No se puede procesar la consulta.");


        }
    }

    public void setupRecycler() {
        // The column count comes from AppUtils with 100 as its argument. Each call sets a new
        // adapter over the whole list.
        int columns = AppUtils.getColumnCount(this, 100);

        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
        recyclerView.setHasFixedSize(true);
        adapter = new ChannelAdapter2(this, movieList);
        recyclerView.setAdapter(adapter);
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
}
