/*
 * Shows one series with its cover, title and synopsis taken from the launching intent, and lists
 * its chapters with one tab per season. onCreate fills the header and calls requestChapters, which
 * POSTs a JSON body holding a stored token and the series id to the backend picked by retryCount.
 * onErrorResponse moves to the next backend, for up to three attempts in total. onResponse parses
 * the chapters and derives the season list, and populateTabs then uses groupChapters to build one
 * ChapterFragment per season. onRestart requests again when no chapters have been loaded yet.
 */
package com.app.player.lts.Class;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;
import com.app.player.lts.adapter.TabsPagerAdapter;
import com.app.player.lts.fragment.ChapterFragment;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts.util.DialogHelper;
import com.app.player.lts.util.ListHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerieDetalleActivity extends AppCompatActivity
        implements Response.ErrorListener,Response.Listener<JSONObject> {

    Context context;

    /**
     * seasonsAdapter holds the season tabs. It is created in onCreate after the first request is
     * queued, which works because Volley delivers the reply later through the main thread's
     * message queue.
     */
    private TabsPagerAdapter adapter, seasonsAdapter;
    private ViewPager viewPager;
    private List<String> seasons;
    private List<ServerLink> chapters;
    /**
     * Maps each season label to its chapters. The LinkedHashMap keeps seasons in the order of the
     * seasons list, and that order becomes the tab order.
     */
    private LinkedHashMap<String, ArrayList<ServerLink>> chaptersBySeason;
    /**
     * Backends tried in turn, indexed by retryCount; at least three entries are needed to match
     * the retry limit.
     */
    private String[] baseUrls = {"https://backend.example/e","https://backend1.example/e","https://backend2.example/e"};

    private String serieId;
    private String imageUrl;
    private String title;
    private String synopsis;
    private ImageView coverImage;
    private TextView titleView;
    private TextView synopsisView;
    int retryCount;

    private RequestQueue requestQueue;
    private JsonObjectRequest jsonRequest;
    /**
     * Rebuilt by buildRequestBody before every request, so each retry reads the stored token
     * again.
     */
    JSONObject requestBody;

    /**
     * Loads the cover with Glide: a half-size thumbnail first, then a cross-fade to the full
     * image, with disk caching of everything and center-crop into the header ImageView.
     */
    private void loadCover() {
        Glide
                .with(SerieDetalleActivity.this)
                .load(imageUrl)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(this.coverImage);
    }

   /**
    * Adds one ChapterFragment per season to seasonsAdapter, titled "TEMPORADA " plus the label, so
    * labels 1 and 2 give "TEMPORADA 1" and "TEMPORADA 2". Each fragment receives that season's
    * chapters under "canales". The seasons and chapters lists must already be filled.
    */
   private void populateTabs() {

       // Agrupar los capítulos por temporada
       this.groupChapters();

       // Recorrer en rango las temporadas
       for (Map.Entry entry : this.chaptersBySeason.entrySet()) {
           ChapterFragment chapterFragment = new ChapterFragment();
           Bundle args = new Bundle();
           args.putSerializable("canales", (Serializable) entry.getValue());
           chapterFragment.setArguments(args);

           // Adicionar Fragmento con argumentos al adaptador
           seasonsAdapter.addFragment(chapterFragment, "TEMPORADA " + entry.getKey());
       }

       // Asignar Adaptador (de fragmentos) al ViewPager
       viewPager.setAdapter(seasonsAdapter);

   }

   private void buildRequestBody()
   {
       // preferencias usuario
       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

       // Configurar mapa de parámetros
       HashMap<String, String> params = new HashMap<String, String>();
       // The token comes from the default shared preferences under "tk", and "-" is sent when none
       // is stored. With series id 42 and no token the body is {"tk":"-","ids":"42"}.
       String retorno = prefs.getString("tk", "-");
       params.put("tk", retorno);
       params.put("ids", serieId);

       // Parsear a JSONObject
       requestBody = new JSONObject(params);
   }

   /**
    * POSTs the body to the chapter service of the backend at retryCount; replies come back to
    * onResponse and onErrorResponse of this activity.
    */
   private void requestChapters() {

       buildRequestBody();

       String url = this.baseUrls[this.retryCount]+"/ss_ListarSeriesCap.php";

       // Configurar JsonRequest
       this.jsonRequest = new JsonObjectRequest(
               Request.Method.POST,
               url,
               this.requestBody,
               this,
               this);
       // Adicionar Petición a la Cola
       requestQueue.add(this.jsonRequest);
   }

   private void shareSeries() {
       Intent sharingIntent = new Intent(Intent.ACTION_SEND);
       sharingIntent.setType("text/html");
       sharingIntent.putExtra(Intent.EXTRA_TEXT,
               "Te invito a ver la serie '" + this.title + "' disponible en Lots TV, encuéntrala en el enlace: www.app.example");
       startActivity(Intent.createChooser(sharingIntent, "Compartir vía"));
   }

    @Override
   public void onErrorResponse(VolleyError error) {

       System.out.println("la excepcion 2 es: "+error.getMessage());
       // Same retry pattern as the station list: the failures that raise retryCount to 1 and 2
       // retry on the next backend, and the third shows the error dialog that closes the screen.
       this.retryCount++;
       if (this.retryCount < 3) {
           this.requestChapters();
       } else {
           System.out.println("la excepcion es: "+error.getMessage());
           SerieDetalleActivity.this.showErrorDialog();

       }
   }

    @Override
    public void onResponse(JSONObject response) {

       // A missing or non-array "seriesCapLink" gives null, so the loop throws and the catch shows
       // the error dialog.
       JSONArray rs = response.optJSONArray("seriesCapLink");

       // Parsear respuesta
       try {

           ServerLink tempItem;
           JSONObject temp;

           for (int i = 0; i < rs.length(); i++) {
               tempItem = new ServerLink();

               temp = rs.getJSONObject(i);
               tempItem.setName(temp.optString("nombre_seriecap")); // nombre del capitulo
               tempItem.setSynopsis(temp.optString("sinopsis_seriecap"));
               // The season number is stored as the label, and groupChapters groups chapters by
               // this value.
               tempItem.setLabel(temp.optString("temporada_seriecap"));
               tempItem.setId(temp.optString("id_seriecap"));

               // Appended, never cleared; onRestart cancels a pending request before asking again.
               this.chapters.add(tempItem);
           }

           // The season list must be set before populateTabs, because groupChapters creates
           // buckets only for its entries.
           this.seasons = new ListHelper().uniqueGroups((ArrayList<ServerLink>) this.chapters);

           // Cargar viewpagers y tabs
           populateTabs();

           TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_serieDetalle);
           tabLayout.setupWithViewPager(this.viewPager);

       } catch (Exception e) {
           e.printStackTrace();
           System.out.println("La excepcion es: "+e.getMessage());
           new DialogHelper().showDialog(SerieDetalleActivity.this, "Error!", "No se puede procesar la consulta.");
       }

   }

    /**
     * Cannot be cancelled; OK dismisses the dialog and closes this screen.
     */
    public void showErrorDialog(){
       AlertDialog.Builder builder = new AlertDialog.Builder(SerieDetalleActivity.this);
       builder.setCancelable(false);
       builder.setTitle("Ouchhh!");
       builder.setMessage("Intenta de nuevo");
       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,int which) {
               dialog.dismiss();
               SerieDetalleActivity.this.finish();

           }
       });
       builder.create().show();
   }

    /**
     * Creates an empty list per season, then puts each chapter into the list for its label in
     * response order. Because put replaces any earlier list, a repeat call rebuilds the grouping
     * rather than duplicating it.
     */
    public void groupChapters () {

        // RECORRER LAS TEMPORADAS
        for (int i = 0; i < this.seasons.size(); i++) {
            this.chaptersBySeason.put(this.seasons.get(i), new ArrayList<ServerLink>());
        }
        // RECORRER LOS CAPITULOS DENTRO DE LA TEMPORADA
        for (int j = 0; j < this.chapters.size(); j++) {
            ServerLink tempVideo = this.chapters.get(j);
            // A chapter whose label is not a season key makes get() return null and throws. The
            // exception is caught in onResponse(JSONObject), which shows the error dialog.
            this.chaptersBySeason.get(tempVideo.getLabel()).add(tempVideo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_serie_detalle);

       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       toolbar.setBackgroundColor(Color.TRANSPARENT); // Hacer transparente el color por defecto
       setSupportActionBar(toolbar);

       getSupportActionBar().setTitle("");
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);

       // Barra de estado transparente
       Window window = getWindow();
       // On Lollipop and later the window draws the system bar background itself, with a
       // translucent, transparent status bar over the header.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
           window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
           window.setStatusBarColor(Color.TRANSPARENT);
       }


       // Inicializar Context
       context = this;


       // Obtener datos de la serie del intent
       Intent detalleSerie = getIntent();
       // Series id, cover URL, title and synopsis come from the intent extras "id", "img",
       // "nombre" and "sinopsis"; the id is sent to the backend as "ids".
       this.serieId = detalleSerie.getStringExtra("id");
       this.imageUrl = detalleSerie.getStringExtra("img");
       this.title = detalleSerie.getStringExtra("nombre");
       this.synopsis = detalleSerie.getStringExtra("sinopsis");

       // Asignar imagen a ImageView
       this.coverImage = (ImageView) findViewById(R.id.imgSerie);
       this.titleView = (TextView) findViewById(R.id.nombreSerie);
       this.synopsisView = (TextView) findViewById(R.id.sinopsisSerie);
       this.titleView.setText(this.title);
       this.synopsisView.setText(this.synopsis);
       loadCover();

       adapter = new TabsPagerAdapter(getSupportFragmentManager());
       viewPager = (ViewPager) findViewById(R.id.container_serieDetalle);
       // The lists, queue and map are created before requestChapters runs, because the request and
       // its reply both use them.
       this.seasons = new ArrayList<>();
       this.chapters = new ArrayList<>();
       this.requestQueue = Volley.newRequestQueue(SerieDetalleActivity.this);
       this.chaptersBySeason = new LinkedHashMap<String, ArrayList<ServerLink>>();

       // Consultar capitulos
       this.requestChapters();
       // ViewPager para temporadas
       seasonsAdapter = new TabsPagerAdapter(getSupportFragmentManager());

       // Google ads
       MobileAds.initialize(this, AppUtils.getStoredValue("1",SerieDetalleActivity.this));
       // Loads a banner ad into the detail layout after the ad SDK has been initialised with
       // stored value "1".
       AdView mAdView = (AdView) findViewById(R.id.adViewD);
       AdRequest adRequest = new AdRequest.Builder().build();
       mAdView.loadAd(adRequest);

   }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_compartir, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar Up arrow closes this screen; the share item opens the system chooser with a
        // text naming the series.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        if (id == R.id.action_share) {
            this.shareSeries();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
       super.onResume();

    }

    @Override
    protected void onRestart() {
       super.onRestart();
        // Refetches on return only when no chapters were loaded, from the first backend again; a
        // request still pending is cancelled so that only one reply adds chapters and tabs.
        if (this.chapters == null || this.chapters.isEmpty()) {
            this.retryCount = 0;
            this.jsonRequest.cancel();
            this.requestChapters();
        }
    }
}
