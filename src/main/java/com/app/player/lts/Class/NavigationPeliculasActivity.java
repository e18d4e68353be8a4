/*
 * Shows a movie catalogue in tabs behind a navigation drawer, with navigation gated by
 * interstitial ads. onCreate builds a JSON body carrying the stored "tk" token and then sends four
 * Volley POSTs on one queue. Three of them fill the latest-upload, premiere and most-viewed lists
 * from the first server. The main list request moves through the three server URLs as each one
 * fails. When the main list arrives, its movies are grouped by genre and every group becomes a
 * MoviesFragment tab after the three fixed lists. Drawer choices store a target Intent that starts
 * only after an interstitial closes or gets no fill, and a background thread fetches a startup
 * message and shows it as a toast.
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
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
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
import com.app.player.lts.fragment.MoviesFragment;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationPeliculasActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Response.ErrorListener,
        Response.Listener<JSONObject> {

    ProgressBar progressBar;
    Context context;
    private TabsPagerAdapter pagerAdapter;
    NavigationView navigationView;
    InterstitialAd interstitialAd;
    /**
     * message is written by the startup worker thread and read by the main-thread Handler; appCode
     * holds the same stored value "2" that is used as the ad unit id, and is passed on as the
     * "abc" extra.
     */
    String message,appCode;
    JSONObject requestParams;
    /**
     * Index into urlServers for the main list request: it runs from 0 to 2, and reaching 3 ends
     * the retries.
     */
    int retryCount;
    /**
     * Shared between the code that picks a destination and the ad listener callbacks, so it must
     * be set before showInterstitialAndNavigate runs.
     */
    Intent nextIntent;


    /**
     * Array order is the fallback order for the main list; the three side-list requests and the
     * startup message always use index 0.
     */
    private String[] urlServers = {
            "https://node.streaming-app.example/e",
            "https://node1.streaming-app.example/e",
            "https://node2.streaming-app.example/e"
    };

    private RequestQueue queue;
    private JsonObjectRequest request;
    private ViewPager viewPager;
    private List<String> genres;
    /**
     * Filled once by onResponse; its emptiness is the guard that stops a second parse.
     */
    private List<MovieInfo> allMovies;
    private List<MovieInfo> lastUpMovies;
    private List<MovieInfo> premiereMovies;
    private List<MovieInfo> topViewMovies;


    /**
     * Blocking GET that returns the body as one string, an empty string for a non-200 status, or
     * null when there is no connected network or the request throws.
     */
    public static String getPeticion(final Context ctx, final String url, final String headerName) {
        System.out.println("Llegaron los parametros: " + url + " , " + headerName);
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(CONNECTIVITY_SERVICE);
        // Network state is read on the calling thread before the worker starts; with no active
        // network, the callable returns null without opening a connection.
        final NetworkInfo info = manager.getActiveNetworkInfo();

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() {
                if (info != null && info.isAvailable() && info.isConnected()) {
                    BufferedReader bufferedReader = null;
                    HttpURLConnection httpURLConnection = null;
                    BufferedInputStream inputStream;
                    String linea;
                    StringBuilder result = new StringBuilder();

                    try {
                        httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                        // headerName is used as the header name, with the fixed value
                        // "Android-device". For example, "Dalvik" sends the header "Dalvik:
                        // Android-device".
                        httpURLConnection.setRequestProperty(headerName, "Android-device");
                        httpURLConnection.setReadTimeout(15 * 1000);
                        httpURLConnection.setConnectTimeout(15 * 1000);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setRequestProperty("Content-type","application/json");
                        httpURLConnection.connect();

                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            // Lines are appended without separators, so a body of "a" and "b" on
                            // two lines comes back as "ab".
                            while ((linea = bufferedReader.readLine()) != null) {
                                result.append(linea);
                                System.out.println("leyo: " + linea);
                            }
                        }
                        return result.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Reader and connection are closed on every path, including after errors.
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }

                return null;
            }
        };

        // The request runs on a new thread, but get() below blocks the caller until it finishes,
        // which can take up to the 15 s connect plus 15 s read timeouts; onCreate therefore calls
        // this from its own worker thread.
        RunnableFuture<String> futureRun = new FutureTask<>(callable);
        Thread thread = new Thread(futureRun);
        thread.start();

        try {
            return futureRun.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // Reached only when the wait is interrupted or the callable fails.
        return null;
    }

    /**
     * Uses the Material alert theme on API 21 and up; the OK button does nothing beyond the
     * default dismiss.
     */
    public static void showMessageDialog(final Context context, final String message) {
        AlertDialog.Builder alertDialog;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        }else{
            alertDialog = new AlertDialog.Builder(context);
        }
        alertDialog.setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    /**
     * Tabs are added in a fixed order: latest uploads, premieres, most viewed, then one tab per
     * genre in moviesByGenre order. Each fragment receives its list under "canales". The count in
     * each title is the list size at this moment; for example, 12 premieres give "Estrenos (12)".
     * The side lists are filled by independent requests, so a count can be read before its
     * response arrives.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Must run first, because the loop below reads moviesByGenre.
        groupMoviesByGenre();

        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());

        if (lastUpMovies != null || !lastUpMovies.isEmpty()) {
            MoviesFragment lastupMoviesFragment = new MoviesFragment();
            Bundle lastupMoviesBundle = new Bundle();
            lastupMoviesBundle.putSerializable("canales", (Serializable) lastUpMovies);
            lastupMoviesFragment.setArguments(lastupMoviesBundle);
            adapter.addFragment(lastupMoviesFragment, "últimas Subidas (" + lastUpMovies.size() + ")");
        }
        if (premiereMovies != null || !premiereMovies.isEmpty()) {
            MoviesFragment premieremoviesFragment = new MoviesFragment();
            Bundle premieremoviesBundle = new Bundle();
            premieremoviesBundle.putSerializable("canales", (Serializable) premiereMovies);
            premieremoviesFragment.setArguments(premieremoviesBundle);
            adapter.addFragment(premieremoviesFragment, "Estrenos (" + premiereMovies.size() + ")");
        }
        if (topViewMovies != null || !topViewMovies.isEmpty()) {
            MoviesFragment topviewmoviesFragment = new MoviesFragment();
            Bundle topviewmoviesBundle = new Bundle();
            topviewmoviesBundle.putSerializable("canales", (Serializable) topViewMovies);
            topviewmoviesFragment.setArguments(topviewmoviesBundle);
            adapter.addFragment(topviewmoviesFragment, "Mas Vistas (" + topViewMovies.size() + ")");
        }

        for (Map.Entry<String, ArrayList<MovieInfo>> entry : moviesByGenre.entrySet()) {
            MoviesFragment moviesFragment = new MoviesFragment();
            Bundle moviesBundle = new Bundle();
            moviesBundle.putSerializable("canales", (Serializable) entry.getValue());
            moviesFragment.setArguments(moviesBundle);

            adapter.addFragment(moviesFragment, entry.getKey() + " (" + entry.getValue().size() + ")");
        }

        // A new adapter is built on every call and replaces whatever the pager held.
        viewPager.setAdapter(adapter);
    }

    /**
     * Every POST sends the body {"tk": value}, where the value comes from default preferences or
     * is "-" when none is stored; this must run before any request method, because they all pass
     * requestParams.
     */
    private void buildRequestParams() {
        String api = PreferenceManager.getDefaultSharedPreferences(this).getString("tk", "-");

        Map<String, String> params = new HashMap<String, String>();
        params.put("tk", api);
        requestParams = new JSONObject(params);
    }

    /**
     * The activity is both listener and error listener, so a failure goes to onErrorResponse,
     * which advances retryCount and calls this again; retryCount 1, for example, targets the node1
     * URL.
     */
    private void requestMovies() {
        String url = urlServers[this.retryCount] + "/ss_ListarPeliculas.php";
        request = new JsonObjectRequest(Request.Method.POST, url, requestParams, this, this);
        queue.add(request);
    }

    /**
     * Always uses the first server, and errors are ignored, so the list stays empty when this
     * request fails.
     */
    private void requestLastUpMovies() {
        String url = urlServers[0] + "/ss_ListarPeliculasLastUp.php";
        request = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If "peliculasLink" is absent, optJSONArray returns null and obj.length() throws;
                // the catch only prints the exception.
                JSONArray obj = response.optJSONArray("peliculasLink");
                try {
                    for (int i = 0; i < obj.length(); i++) {


                        MovieInfo film = new MovieInfo();
                        JSONObject jsonObject=obj.getJSONObject(i);

                        // The name field becomes the title, the image field is stored through
                        // setDuration, and the id field through setLanguage.
                        film.setTitle(jsonObject.optString("nombre_tvpeliculas"));
                        film.setDuration(jsonObject.optString("img_tvpeliculas"));
                        film.setLanguage(jsonObject.optString("id_tvpeliculas"));
                        lastUpMovies.add(film);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    /**
     * Same flow as requestLastUpMovies, but it fills premiereMovies from the premieres endpoint;
     * errors are ignored.
     */
    private void requestPremiereMovies() {
        String url = urlServers[0] + "/ss_ListarPeliculasLastPremieres.php";
        request = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray obj = response.optJSONArray("peliculasLink");
                try {
                    for (int i = 0; i < obj.length(); i++) {
                        MovieInfo film = new MovieInfo();
                        JSONObject jsonObject=obj.getJSONObject(i);

                        film.setTitle(jsonObject.optString("nombre_tvpeliculas"));
                        film.setDuration(jsonObject.optString("img_tvpeliculas"));
                        film.setLanguage(jsonObject.optString("id_tvpeliculas"));
                        premiereMovies.add(film);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    /**
     * Same flow again for the most-viewed endpoint, filling topViewMovies; errors are ignored.
     */
    private void requestTopViewMovies() {
        String url = urlServers[0] + "/ss_ListarPeliculasTopView.php";
        request = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray obj = response.optJSONArray("peliculasLink");
                try {
                    for (int i = 0; i < obj.length(); i++) {

                        MovieInfo film = new MovieInfo();

                        JSONObject jsonObject=obj.getJSONObject(i);

                        film.setTitle(jsonObject.optString("nombre_tvpeliculas"));
                        film.setDuration(jsonObject.optString("img_tvpeliculas"));

                        film.setLanguage(jsonObject.optString("id_tvpeliculas"));
                        topViewMovies.add(film);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    /**
     * Loads an interstitial and shows it once it has loaded; closing it does not navigate
     * anywhere.
     */
    public void loadInterstitialAd(final  Context context){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd = new InterstitialAd(context);

        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", this));

        interstitialAd.loadAd(adRequest);
        // When the stored ad unit id matches neither accepted value, only the dialog is shown and
        // no listener is attached, so the loaded ad is never displayed.
        if (!interstitialAd.getAdUnitId().equals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")&&!interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")){

            HomeActivity.showMessageDialog(context,"La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");

        } else{
            interstitialAd.setAdListener(new AdListener() {


                @Override
                public void onAdClosed() {
                    super.onAdClosed();


                }

                @Override
                public void onAdFailedToLoad(int codeError) {

                    // A network error or any code other than no-fill and invalid-request shows a
                    // dialog; no-fill and invalid-request are silent.
                    if(codeError==AdRequest.ERROR_CODE_NETWORK_ERROR)
                    {
                        String message="Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.";
                        HomeActivity.showMessageDialog(context, message);

                    }else if(codeError==AdRequest.ERROR_CODE_NO_FILL||codeError==AdRequest.ERROR_CODE_INVALID_REQUEST)
                    {



                    }else{

                        String message="Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos";
                        HomeActivity.showMessageDialog(context, message);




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

    /**
     * Trace: the first failure sets retryCount to 1 and retries on node1, the second sets 2 and
     * uses node2, and the third sets 3 and ends with the retry dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        retryCount++;

        if (retryCount < 3) {
            requestMovies();
        } else {
            // Progress is hidden only once all servers have failed, because a retry keeps the load
            // in progress.
            progressBar.setVisibility(View.INVISIBLE);
            showRetryDialog();
            System.out.println("error de conexion: " + error.getMessage());
        }

    }

    @Override
    public void onResponse(JSONObject response) {
        // Parses only while allMovies is empty, so a later response cannot append duplicates or
        // rebuild the tabs.
        if (allMovies == null || allMovies.isEmpty()) {
            JSONArray obj = response.optJSONArray("peliculasLink");
            try {
                for (int i = 0; i < obj.length(); i++) {
                    MovieInfo film = new MovieInfo();
                    JSONObject jsonObject=obj.getJSONObject(i);

                    film.setTitle(jsonObject.optString("nombre_tvpeliculas"));
                    film.setDuration(jsonObject.optString("img_tvpeliculas"));
                    // The genre name is kept in the server field; groupMoviesByGenre uses that
                    // value as its map key.
                    film.setServer(jsonObject.optString("nombre_genero"));
                    film.setLanguage(jsonObject.optString("id_tvpeliculas"));

                    allMovies.add(film);

                }
                
                // Genres must be computed before setupViewPager, because grouping builds one
                // bucket per genre.
                genres = new ListHelper().uniqueGenres((ArrayList<MovieInfo>) allMovies);
                setupViewPager(viewPager);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_p);
                tabLayout.setupWithViewPager(viewPager);
            }
            catch (Exception ex)
            {
                System.out.println("La excepcion es: "+ex.getMessage());
                // Any failure in parsing, grouping or tab setup ends here with an error dialog.
                new DialogHelper().showDialog(this, "Error!","No se puede procesar la consulta.");


            }


        }
        // Runs after a response whether or not parsing succeeded.
        progressBar.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each known item only records a destination here; the activity starts later, from the ad
        // callbacks.
        if (id == R.id.nav_tv) {
            nextIntent = new Intent(this, NavigationDrawerActivity.class);
            // Only the TV screen receives the stored code, under the extra "abc".
            nextIntent.putExtra("abc",appCode);
        } else if (id == R.id.nav_serie) {
            nextIntent = new Intent(this, SeriesActivity.class);
        } else if (id == R.id.nav_radio) {
            nextIntent = new Intent(this, RadioActivity.class);
        } else if (id == R.id.nav_acercaDe) {
            nextIntent = new Intent(this, AcercaDeActivity.class);
        } else if (id == R.id.nav_Contacto) {
            nextIntent = new Intent(this, ContactoActivity.class);
        } else if (id == R.id.nav_controlParental) {
            nextIntent = new Intent(this, ControlParentalActivity.class);
        } else if (id == R.id.nav_notificaciones) {
            nextIntent = new Intent(this, Notificaciones.class);
        } else if (id == R.id.nav_eventos) {
            nextIntent = new Intent(this, EventosActivity.class);
        } else {
            // Sharing opens a chooser right away with a fixed text; it does not go through an ad.
            if (id == R.id.nav_share) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Quiero compartir contigo esta fabulosa app, pruébala, no te arrepentirás. http://www.streaming-app.example");
                startActivity(Intent.createChooser(sendIntent,"Compartir vía"));
            }

            // Sharing and unknown items only close the drawer, without an interstitial
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            return true;
        }

        // Navigation depends on the ad outcome: the activity starts after the ad closes or on
        // no-fill or invalid-request, and otherwise does not start.
        showInterstitialAndNavigate();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Sets the destination to the support screen and then uses the same ad-gated navigation.
     */
    public void apoyar(View v){
        this.nextIntent= new Intent(this,Apoya.class);
        showInterstitialAndNavigate();

    }

    public void showRetryDialog(){
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is the only way out, and it finishes this
        // activity.
        dialog.setCancelable(false);
        dialog.setTitle("Ouchhh!");
        dialog.setMessage("Por favor intenta de nuevo");
        dialog
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.create().show();
    }


    /**
     * A LinkedHashMap keeps genres in insertion order, which becomes the tab order after the three
     * fixed tabs.
     */
    private LinkedHashMap<String, ArrayList<MovieInfo>> moviesByGenre;

    /**
     * First creates an empty bucket for each genre (re-putting a key replaces its old list), then
     * appends every movie to the bucket named by its getServer() value. Every movie's value must
     * appear in genres; otherwise get returns null and the add throws, which onResponse catches.
     */
    public void groupMoviesByGenre() {
        for(int i = 0; i < genres.size(); i++) {
            moviesByGenre.put(genres.get(i), new ArrayList<MovieInfo>());
        }


        for(int i = 0; i < allMovies.size(); i++) {
            MovieInfo film = allMovies.get(i);
            moviesByGenre.get(film.getServer()).add(film);
        }

    }

    /**
     * Builds a fresh interstitial on every call; the listener's callbacks start nextIntent, so its
     * value is the one held when the ad finishes.
     */
    public void showInterstitialAndNavigate() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", this));

        interstitialAd.loadAd(adRequest);
        // The same ad unit check as loadInterstitialAd: for an unrecognised id, the dialog is
        // shown and navigation never happens.
        if (!interstitialAd.getAdUnitId().equals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")&&!interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")){

            HomeActivity.showMessageDialog(this,"La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");

        } else{
            interstitialAd.setAdListener(new AdListener() {


                @Override
                public void onAdClosed() {
                    super.onAdClosed();


                    // On this path, the destination opens only after the user closes the ad.
                    startActivity(nextIntent);

                }

                @Override
                public void onAdFailedToLoad(int codeError) {

                    if(codeError==AdRequest.ERROR_CODE_NETWORK_ERROR)
                    {
                        String message="Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.";
                        // Uses the context field set in onCreate, which refers to this activity.
                        showMessageDialog(context, message);

                    }else if(codeError==AdRequest.ERROR_CODE_NO_FILL||codeError==AdRequest.ERROR_CODE_INVALID_REQUEST)
                    {

                        // With no ad to show, navigation goes ahead directly.
                        startActivity(nextIntent);

                    }else{

                        String message="Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos";
                        // For any other error code, the user sees the update message and stays on
                        // this screen.
                        showMessageDialog(context, message);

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

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press; otherwise normal back handling applies.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_peliculas);
        // Ads are initialised with stored value "1", while stored value "2" serves as the ad unit
        // id elsewhere.
        MobileAds.initialize(this, AppUtils.getStoredValue("1",this));
        appCode= AppUtils.getStoredValue("2", this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.peliculas);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        progressBar = (ProgressBar) findViewById(R.id.pbnp);
        progressBar.setVisibility(View.VISIBLE);
        // Starts the main list request at the first server.
        retryCount = 0;

        context = this;
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container_p);

        genres = new ArrayList<String>();
        allMovies = new ArrayList<MovieInfo>();

        moviesByGenre = new LinkedHashMap<>();


        // Request params, the three side lists and the queue must all exist before the requests
        // below are sent, because their callbacks write into those lists.
        buildRequestParams();

        lastUpMovies = new ArrayList<>();
        premiereMovies = new ArrayList<>();
        topViewMovies = new ArrayList<>();

        queue = Volley.newRequestQueue(this);
        requestLastUpMovies();
        requestPremiereMovies();
        requestTopViewMovies();

        // Sent last, but Volley does not guarantee response order, so the side lists may still be
        // filling when the tabs are built.
        requestMovies();

        Intent intent = getIntent();
        // Only the presence of the "publi" extra matters; any non-null value triggers an ad on
        // entry.
        String loadInterstitial = intent.getStringExtra("publi");

        if(loadInterstitial != null)
            loadInterstitialAd(this);

        // Created on the main thread, so handleMessage runs there and may show a toast.
        final Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(NavigationPeliculasActivity.this.context,message,Toast.LENGTH_LONG).show();

            }
        };

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call, kept off the main thread by this worker.
                String respuesta=getPeticion( context, urlServers[0] + "/ss_ConsultarMsgIni.php" , "Dalvik");
                try{
                    // The text after the first "!" is shown; for example, "x!Hola" gives "Hola". A
                    // null body or one without "!" throws and is only printed.
                    String[] resp=respuesta.split("!");

                    if(!resp[1].isEmpty()){
                        message= resp[1];
                        handler.sendEmptyMessage(0);

                    }
                }catch (Exception exc){
                    System.out.println("Ocurrio un error: " +exc.getMessage());
                }
            }
        });
        thread.start();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_peliculas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Settings is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int size = navigationView.getMenu().size();
        // Clears every drawer item check so no item stays highlighted after the user returns from
        // another screen.
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }





    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super has saved means a recreated activity receives an empty bundle and
        // rebuilds from fresh requests.
        outState.clear();
    }


}
