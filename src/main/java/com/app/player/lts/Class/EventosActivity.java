/*
 * Lists scheduled events fetched as JSON from up to three servers tried in turn, and shows an
 * interstitial ad when launched with the "publi" extra. onCreate sets up the views, loads a logo
 * with Glide and calls loadEvents, which POSTs the stored "tk" token as a JSON body to the server
 * chosen by errorCount. The activity is itself the success and error listener: each error advances
 * errorCount and retries the next server. After the third failure, or when the reply holds no
 * events, the spinner is hidden and an empty-state text is shown.
 */
package com.app.player.lts.Class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;
import com.app.player.lts.adapter.ChannelAdapter2;
import com.app.player.lts.adapter.EventAdapter;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts.util.DialogHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventosActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener<JSONObject> {


    private ArrayList<ProgramSchedule> eventos;
    private JsonObjectRequest eventsRequest;
    private RequestQueue requestQueue;
    private ImageView logoImage, floatingImage;
    InterstitialAd interstitialAd;
    private ProgressBar progressBar;
    int errorCount;
    private String ipAddress;
    private TextView emptyText;
    /**
     * Base URLs in fallback order. errorCount indexes this array, and onErrorResponse stops
     * retrying at 3, which matches its length.
     */
    private String [] serverUrls={"https://node.example/e","https://node1.example/e","https://node2.example/e"};

    private void loadEvents() {

        Map<String, String> params = new HashMap<>();
        params.put("tk", PreferenceManager.getDefaultSharedPreferences(this).getString("tk", "-"));
        JSONObject object = new JSONObject(params);

        // errorCount selects the server: after one failure errorCount is 1, so the request goes to
        // the second base URL with the same path.
        String url=serverUrls[errorCount]+"/ss_ListarEvent.php";

        eventsRequest = new JsonObjectRequest(Request.Method.POST,
                url, object, this, this);

        requestQueue.add(eventsRequest);

    }

    /**
     * Initializes mobile ads with the stored value under key "1" and loads an interstitial whose
     * unit id is stored under key "2".
     */
    public void setupAds(final Context context) {


        MobileAds.initialize(this, AppUtils.getStoredValue("1", context));

        AdRequest request = new AdRequest.Builder().build();


        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", this));
        interstitialAd.loadAd(request);


        // Refuse to run when the configured ad unit is neither the app's own nor the test unit
        if (!interstitialAd.getAdUnitId().equals("ca-app-pub-0000000000000000/0000000000") && !interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")) {
            HomeActivity.showMessageDialog(context, "La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        } else {

            // The listener is attached only in this branch, so on a mismatch the ad still loads
            // but is never shown by this code.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                    super.onAdClosed();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // No-fill and invalid-request failures are ignored. A network error shows a
                    // connectivity message, and any other code shows the message asking the user
                    // to update Google Play services.
                    if (errorCode != AdRequest.ERROR_CODE_NO_FILL)
                        if (errorCode != AdRequest.ERROR_CODE_INVALID_REQUEST) {
                            if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                                HomeActivity.showMessageDialog(context, "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                            } else
                                HomeActivity.showMessageDialog(context, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");
                        }

                }

                @Override
                public void onAdLoaded() {
                    // The interstitial is shown as soon as it has loaded.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }

                }
            });


        }


    }

    @Override
    public void onErrorResponse(VolleyError error) {

        System.out.println("error de eventos: " + error.getMessage());
        // Trace: failures with errorCount at 0 and 1 retry the next server, and the third failure
        // raises it to 3 and shows the empty state instead.
        errorCount++;
        if(errorCount<3)
            loadEvents();
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            emptyText.setText("No hay eventos programados");
        }
    }

    @Override
    public void onResponse(JSONObject response) {

        // If the key is absent, optJSONArray returns null and the exception raised by the loop
        // lands in the catch below, which shows the error dialog and the empty state.
        JSONArray array = response.optJSONArray("eventosDeportivos");

        try {
            for (int i = 0; i < array.length(); i++) {
                System.out.println("entro a response con: " + array.length());
                ProgramSchedule event = new ProgramSchedule();
                JSONObject object = array.getJSONObject(i);
                // The JSON keys are mapped to ProgramSchedule properties with unrelated names, for
                // example "visita" to image and "idcanal_ed" to title. This mapping is the only
                // link between the server fields and what the adapter receives.
                event.setChannel(object.optString("local"));
                event.setUrl(object.optString("logol"));
                event.setImage(object.optString("visita"));
                event.setPoster(object.optString("logov"));
                event.setDate(object.optString("fecha_ed"));
                event.setTime(object.optString("hora_ed"));
                event.setCategory(object.optString("id_ed"));
                event.setDescription(object.optString("fase_ed"));
                event.setTitle(object.optString("idcanal_ed"));
                event.setSubtitle(object.optString("urlref_ed"));
                event.setDuration(object.optString("fondo_deporte"));
                eventos.add(event);
                // The RecyclerView, layout manager and adapter are attached again on every pass,
                // so after the last item the view shows the whole eventos list and the spinner is
                // hidden.
                RecyclerView view = findViewById(R.id.rv);
                view.setHasFixedSize(true);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                view.setLayoutManager(manager);
                EventAdapter adapter = new EventAdapter(EventosActivity.this, eventos);
                view.setAdapter(adapter);
                progressBar.setVisibility(View.INVISIBLE);
            }
            // An empty "eventosDeportivos" array never enters the loop, so the empty state is set
            // here.
            if (eventos.isEmpty()) {
                progressBar.setVisibility(View.INVISIBLE);
                emptyText.setText("No hay eventos programados");
            }


        } catch (Exception e) {
            System.out.println("La excepcion es: " + e.getMessage());
            new DialogHelper().showDialog(this, "Error!", "No se puede procesar la consulta.");
            progressBar.setVisibility(View.INVISIBLE);
            emptyText.setText("No hay eventos programados");
        }


    }


    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.eventos);
        emptyText = findViewById(R.id.sineventos);
        logoImage = findViewById(R.id.img);
        floatingImage = findViewById(R.id.flotante);
        progressBar = findViewById(R.id.pb);
        progressBar.setVisibility(View.VISIBLE);
        ipAddress = ChannelAdapter2.fetchText("http://checkip.amazonaws.com/", this);
        String Imagen = getString(R.string.urlServer) + "img-app/logo.png";
        System.out.println("la ruta de imagen es: "+Imagen);
        // Loads the server logo into floatingImage. Once it is ready, an animated GIF resource is
        // loaded into logoImage, and returning false lets Glide still place the loaded logo in its
        // target.
        Glide.with(this).load(Imagen).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.i("Glide", "Carga de imagen sin problemas!!!");
                Glide.with(getApplicationContext())
                        .load(R.drawable.gif2)
                        .asGif()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(logoImage);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.e("Glide", "Error Cargando imagen!!! ", e);
                return false;
            }
        }).fitCenter().into(floatingImage);
        String param = getIntent().getStringExtra("publi");
        // The ad is set up whenever a "publi" extra is present, whatever its value.
        if (!(param == null)) {
            System.out.println("llegaron extras");
            setupAds(EventosActivity.this);
        }
        // The list must exist before loadEvents, because onResponse appends to it.
        eventos = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(this);

        loadEvents();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled on the action bar in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
