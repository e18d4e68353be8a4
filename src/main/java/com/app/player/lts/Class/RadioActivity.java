/*
 * Shows a tabbed list of radio stations behind a navigation drawer, and most drawer choices pass
 * through an interstitial ad. onCreate fetches the station list through Volley from the first
 * backend and moves to the next one on each failure. onResponse turns the JSON into VideoItem
 * objects, groups them by country in groupChannels, and builds one tab for all stations plus one
 * tab per country. At the same time a worker thread fetches a welcome string with the blocking
 * httpGet helper and hands it to a main-thread Handler, which shows it as a toast. Drawer choices
 * store their target in nextIntent, and showInterstitialAd starts that target only from the ad
 * callbacks.
 */
package com.app.player.lts.Class;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;
import com.app.player.lts.adapter.TabsPagerAdapter;
import com.app.player.lts.fragment.RadioFragment;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts.util.DialogHelper;
import com.app.player.lts.util.ListHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,Response.ErrorListener,Response.Listener<JSONObject> {

    /**
     * Read from stored value "2" in onCreate and forwarded as the "abc" extra when opening the TV
     * screen; showInterstitialAd reads the same stored value again for the ad unit id.
     */
    String appKey;
    NavigationView navigationView;
    InterstitialAd interstitialAd;
    /**
     * Destination chosen in the drawer or by apoyar. It is started only later, by the ad listener,
     * so it must be set before showInterstitialAd is called.
     */
    Intent nextIntent;

    private ViewPager viewPager;
    private TabsPagerAdapter adapter;


    private List<VideoItem> channels;
    private List<String> countries;
    /**
     * Maps a country name to its stations and is filled by groupChannels; as a HashMap it gives
     * the per-country tabs no defined order.
     */
    private HashMap<String, ArrayList<VideoItem>> channelsByCountry;
    /**
     * Backends tried in turn. retryCount indexes this array, so it must keep at least three
     * entries to match the retry limit in onErrorResponse.
     */
    private String[] baseUrls = {"https://backend.example/e","https://backend1.example/e","https://backend2.example/e"};
    /**
     * Number of failed station requests so far, which is also the index of the backend to use
     * next.
     */
    int retryCount;

    /**
     * Set by the worker thread in onCreate just before it sends the Handler message, so the toast
     * shows the value just received.
     */
    String welcomeMessage;

    Context context;
    ProgressBar progressBar;

    private RequestQueue requestQueue;
    private JsonObjectRequest jsonRequest;

    /**
     * Shows a one-button message dialog, using the Material alert theme on Lollipop and later and
     * the default theme before; the empty click handler leaves dismissal to the dialog itself.
     */
    public static void showAlertDialog(Context context,String message){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            builder=new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        }else {
            builder=new AlertDialog.Builder(context);
        }
        builder.setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Performs a GET on a new thread and blocks the caller until it finishes, so it must not be
     * called from the main thread. The header named by param is sent with the value
     * "Android-device". It returns the body with its lines joined without breaks on HTTP 200, an
     * empty string on any other status, and null when there is no connected network, the request
     * throws, or the wait is interrupted.
     */
    public static String httpGet(Context context,String url, String param) {
        System.out.println("Llegaron los parametros: "+url +" , "+param);
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Network state is read once, before the worker starts; a connection lost after this point
        // surfaces as an exception inside call().
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // Objeto FutureTask que nos permitirá ejecutar un Callable en un Thread
        RunnableFuture<String> futureRun = new FutureTask<>(new Callable<String>() {

            @Override
            public String call() {

                // Si se encontro una conexion disponible y conectada
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                    // Objeto para contener la informacion descargada
                    StringBuilder text = new StringBuilder();
                    // Objeto para gestion de conexion HTTP
                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    try {
                        // Objeto URL
                        URL baseUrl = new URL(url);
                        // Obtener conexion finalmente
                        connection = (HttpURLConnection) baseUrl.openConnection();
                        // Anexar parametro a la cabecera de la conexión
                        connection.setRequestProperty(param, "Android-device");
                        // Tiempo máximo de espera cuando se lee el contenido de la página
                        connection.setReadTimeout(15000);
                        // Tiempo máximo de espera cuando se establece la conexión con la página
                        connection.setConnectTimeout(15000);
                        // Método: Consultar información
                        connection.setRequestMethod("GET");
                        // Cabecera del tipo de contenido
                        connection.setRequestProperty("Content-type", "application/json");
                        // Forzar la conexión al recurso
                        connection.connect();
                        // Preguntar si el recurso fue encontrado OK: 200 | No Encontrado: 404 | Algun problema: 500 ...
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Obtener fluido de entrada
                            BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                            // Objetos para lectura
                            String line;
                            reader = new BufferedReader(new InputStreamReader(inputStream));
                            // Lectura línea por línea
                            while ((line = reader.readLine()) != null) {
                                // Almacenar línea leída en StringBuilder
                                text.append(line);
                                System.out.println("leyo: "+line);
                            }
                        }
                        // Devolver el contenido
                        return text.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Reader and connection are closed on every path, including after errors.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // Cerrar conexion con el servidor
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                // Reached when there is no usable network, or after an exception was caught above.
                return null;
            }

        });

        // Hilo para conectar y esperar la respuesta
        Thread thread = new Thread(futureRun);
        thread.start();

        try {
            // get() blocks until call() returns, so starting the thread and then waiting here
            // makes the whole method synchronous for its caller.
            return futureRun.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }




    @Override
    public void onBackPressed() {

        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        // Stored values are looked up by key through AppUtils: "1" initialises the ad SDK and "2"
        // is kept in appKey.
        MobileAds.initialize(this, AppUtils.getStoredValue("1",RadioActivity.this));
        appKey = AppUtils.getStoredValue("2",RadioActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.radio);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        context=RadioActivity.this;
        retryCount=0;
        progressBar=(ProgressBar) findViewById(R.id.pbr);
        // The progress bar stays visible until onResponse finishes or the last retry fails.
        progressBar.setVisibility(View.VISIBLE);

        adapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container_r);

        countries = new ArrayList<>();
        channels = new ArrayList<>();
        channelsByCountry=new HashMap<>();

        // The queue must exist before loadChannels runs, because that call adds the first request
        // against baseUrls[0] now that retryCount is 0.
        requestQueue = Volley.newRequestQueue(RadioActivity.this);
        loadChannels();

        // Created on the main thread, so handleMessage runs there and can show the Toast, which
        // the worker thread does not do itself.
        final Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(context,welcomeMessage,Toast.LENGTH_LONG).show();
            }
        };

        // Fetches the welcome text off the main thread because httpGet blocks. The reply is split
        // on "!" and its fourth field is used, so for "a!b!c!Hola" parts[3] is "Hola". A null
        // reply, fewer than four fields, or an empty fourth field shows nothing; the first two
        // cases end in the catch below.
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                String url = RadioActivity.this.baseUrls[0]+"/ss_ConsultarMsgIni.php";
                String param = "Dalvik";

                String response=httpGet(context,url,param);

                try {
                    String parts[]=response.split("!");
                    if(!parts[3].isEmpty()){

                        welcomeMessage=parts[3];
                        handler.sendEmptyMessage(0);

                    }
                } catch (Exception e) {
                    System.out.println("Ocurrio un error: "+e.getMessage());
                }

            }
        });

        t.start();

    }

    private void setupViewPager(ViewPager viewPager) {
        groupChannels();
        // This local adapter, not the field of the same name, is the one given to the pager below.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());

        // Fragment: Todos
        RadioFragment allFragment = new RadioFragment();

        Bundle all = new Bundle();
        all.putSerializable("canales", (Serializable) channels);
        allFragment.setArguments(all);

        adapter.addFragment(allFragment, "todos ("+channels.size()+")");
        for (Map.Entry<String, ArrayList<VideoItem>> entry : channelsByCountry.entrySet()) {
            RadioFragment fragment = new RadioFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("canales", (Serializable) entry.getValue());
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, entry.getKey() + " ("+entry.getValue().size()+")");
        }

        viewPager.setAdapter(adapter);

    }

    /**
     * Queues a GET for the station list at the backend chosen by retryCount and sends the app
     * version string as v. Both callbacks come back to this activity.
     */
    private void loadChannels() {

        String baseUrl = this.baseUrls[this.retryCount]+"/ws_JSONConsultarRadioCanales.php?v="+getString(R.string.version_app);

        jsonRequest = new JsonObjectRequest(Request.Method.GET, baseUrl, null, this, this);

        requestQueue.add(jsonRequest);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Each failure moves to the next backend: the failures that raise retryCount to 1 and 2
        // retry on baseUrls[1] and baseUrls[2]. The third failure hides the progress bar and shows
        // the dialog that closes the screen.
        this.retryCount++;
        if (this.retryCount < 3) {

            loadChannels();

        } else {
            progressBar.setVisibility(View.INVISIBLE);
            showErrorDialog();
            System.out.println("error de conexion: "+error.getMessage());
        }

    }

    @Override
    public void onResponse(JSONObject response) {

        // optJSONArray returns null when the key is missing or is not an array; rs.length() then
        // throws and the catch below shows the error dialog.
        JSONArray rs = response.optJSONArray("radioCanales");

        // Parsear respuesta
        try {

            VideoItem tempItem;
            JSONObject temp;

            for (int i = 0; i < rs.length(); i++) {
                tempItem = new VideoItem();
                temp = rs.getJSONObject(i);
                tempItem.setTitle(temp.optString("nombre_rd"));
                tempItem.setUrl(temp.optString("url_rd"));
                tempItem.setImage(temp.optString("img_rd"));
                // The country name is stored as the genre and the station id as the year; the
                // country list and groupChannels both rely on the genre holding the country.
                tempItem.setGenre(temp.optString("nombre_pais"));
                tempItem.setYear(temp.optString("id_rd"));


                // Stations are appended to the list created in onCreate; any field missing from an
                // entry is read by optString as an empty string.
                this.channels.add(tempItem);
            }

            // The country list must be set before setupViewPager, because groupChannels creates
            // one bucket per entry. A station whose country has no bucket makes the whole parse
            // fail.
            this.countries = new ListHelper().uniqueCategories((ArrayList<VideoItem>) channels);
            setupViewPager(this.viewPager);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_r);
            // Tabs are linked only after the pager has its adapter, so the tab titles are taken
            // from the adapter built above.
            tabLayout.setupWithViewPager(this.viewPager);

        } catch (Exception e) {
            System.out.println("La excepcion es: "+e.getMessage());
            new DialogHelper().showDialog(RadioActivity.this, "Error!", "No se puede procesar la consulta.");
        }
        // Hidden after both a successful parse and a parse failure.
        progressBar.setVisibility(View.INVISIBLE);

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each destination only records nextIntent here. Nothing starts until the interstitial
        // closes, or fails with no fill or an invalid request.
        if (id == R.id.nav_tv) {
            nextIntent=new Intent(RadioActivity.this,NavigationDrawerActivity.class);

            nextIntent.putExtra("abc",appKey);
        } else if (id == R.id.nav_pelicula) {
            nextIntent=new Intent(RadioActivity.this, NavigationPeliculasActivity.class);

        } else if (id == R.id.nav_serie) {
            nextIntent=new Intent(RadioActivity.this,SeriesActivity.class);

        } else if (id == R.id.nav_acercaDe) {
            nextIntent=new Intent(RadioActivity.this, AcercaDeActivity.class);

        } else if (id == R.id.nav_Contacto) {
            nextIntent=new Intent(RadioActivity.this,ContactoActivity.class);

        } else if (id == R.id.nav_controlParental) {
            nextIntent=new Intent(RadioActivity.this,ControlParentalActivity.class);
        }else if (id == R.id.nav_notificaciones) {
            nextIntent=new Intent(RadioActivity.this,Notificaciones.class);
        } else if (id == R.id.nav_eventos) {
            nextIntent=new Intent(RadioActivity.this,EventosActivity.class);

        } else {
            // Share and any other item skip the ad. Share opens the system chooser with a fixed
            // text, and the drawer then closes without changing screens.
            if (id == R.id.nav_share) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/html");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        "Quiero compartir contigo esta fabulosa app, pruébala, no te arrepentirás. http://www.app.example");
                startActivity(Intent.createChooser(sharingIntent, "Compartir vía"));
            }
            // Sin anuncio: solo se cierra el menú
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        // Reached only for the destination items above, so nextIntent has been set for this call.
        showInterstitialAd();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sets Apoya as the destination and sends it through the same ad flow as the drawer items.
     */
    public void apoyar(View view) {

        nextIntent=new Intent(RadioActivity.this,Apoya.class);
        showInterstitialAd();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.radio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();



        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown after the last backend fails. It cannot be cancelled, and OK closes this activity, so
     * the user leaves the screen instead of seeing an empty list.
     */
    public void showErrorDialog(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RadioActivity.this);
        builder.setCancelable(false);
        builder.setTitle("Ouchhh!");
        builder.setMessage("Por favor intenta de nuevo");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                RadioActivity.this.finish();

            }
        });
        builder.create().show();
    }

    /**
     * Creates an empty list for every country, then appends each station to the list for its
     * genre, keeping response order within each country. Because put replaces each bucket with a
     * new list, calling this again rebuilds the grouping instead of doubling it.
     */
    public void groupChannels () {

        // RECORRER EL ARREGLO CUANTOS SEAN
        for (int i = 0; i < this.countries.size(); i++) {
            this.channelsByCountry.put(this.countries.get(i), new ArrayList<VideoItem>());
        }

        // Agrupar los videos
        for (int j = 0; j < this.channels.size(); j++) {
            VideoItem tempVideo = this.channels.get(j);
            // If a genre has no key, get() returns null and this throws. The exception propagates
            // to the catch in onResponse(JSONObject), which shows the error dialog.
            this.channelsByCountry.get(tempVideo.getGenre()).add(tempVideo);
        }
    }

    /**
     * Creates a new InterstitialAd on each call, sets its unit id from stored value "2", and
     * starts loading it. The listener is the only path that starts nextIntent, and it is attached
     * only when the unit id equals one of the two fixed strings. For any other id a message dialog
     * is shown and no navigation happens.
     */
    public void showInterstitialAd(){

        AdRequest adRequest= new AdRequest.Builder().build();

        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2",RadioActivity.this));
        interstitialAd.loadAd(adRequest);

        if (interstitialAd.getAdUnitId().equals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX") || interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")) {
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Navigation happens once the user dismisses the ad.
                    startActivity(nextIntent);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = null;
                    if (errorCode==AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        message = "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.";
                        showAlertDialog(context,message);
                    }else if (errorCode==AdRequest.ERROR_CODE_NO_FILL || errorCode==AdRequest.ERROR_CODE_INVALID_REQUEST){
                        startActivity(nextIntent);
                    }else {
                        message = "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos";
                        showAlertDialog(context,message);
                    }

                }

                @Override
                public void onAdLoaded() {

                    // The ad is shown as soon as loading completes.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                }
            });
        } else {
            HomeActivity.showMessageDialog(this,"La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        }

    }

    /**
     * Unchecks every drawer item, so that returning from another screen leaves no entry
     * highlighted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int size=navigationView.getMenu().size();
        for (int i=0; i<size; i++){
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }
}
