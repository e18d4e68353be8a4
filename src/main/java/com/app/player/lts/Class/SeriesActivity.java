/*
 * Loads a list of series as JSON from one of three servers with Volley and moves to the next
 * server after each failed request. It then builds a tabbed pager: one grid with every series,
 * plus one grid per genre. onCreate sets up the lists and the queue before loadSeries. onResponse
 * fills series and genres before setupPager, which groups series by genre and needs each series'
 * genre to be in genres. Drawer picks store their target in nextIntent, and loadAdAndNavigate
 * starts that target from the ad listener. A background thread downloads a start-up message, which
 * a main-thread Handler shows as a Toast.
 */
package com.app.player.lts.Class;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.app.player.lts.fragment.ChannelGridFragment;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Response.ErrorListener, Response.Listener<JSONObject> {
    ProgressBar progressBar;
    Context context;
    NavigationView navigationView;
    private JsonObjectRequest seriesRequest;
    private RequestQueue requestQueue;
    private TabsPagerAdapter pagerAdapter;
    /**
     * Filled only by onResponse. It is never cleared, so a second response would add to the same
     * list.
     */
    private List<MovieInfo> series;
    private ViewPager viewPager;
    private List<String> genres;
    /**
     * A LinkedHashMap keeps genres in the order they were inserted, so the genre tabs follow the
     * order of the genres list.
     */
    private LinkedHashMap<String, ArrayList<MovieInfo>> seriesByGenre;
    /**
     * Index into serverUrls, from 0 to 2. Set to 0 in onCreate and raised by onErrorResponse; a
     * value of 3 means every server failed.
     */
    int serverIndex;
    /**
     * Shared between the drawer handlers and the ad listener. The listener reads this field when
     * it fires, so it starts whatever target was stored last.
     */
    Intent nextIntent;
    /**
     * The stored value under key "2". It is passed as extra "abc" only when opening the TV screen.
     */
    String configValue;
    InterstitialAd interstitialAd;
    /**
     * Written by the start-up thread just before it signals the Handler, which then reads it on
     * the main thread.
     */
    String message;
    private String[] serverUrls = {"https://api.backend.example/e", "https://api1.backend.example/e", "https://api2.backend.example/e"};

    /**
     * Runs a blocking GET on a new thread and waits for it through FutureTask.get, so the calling
     * thread stays blocked for up to the connect and read timeouts. Returns the body lines joined
     * without line breaks. Returns an empty string for a non-200 reply, and null when there is no
     * connected network, on any exception, or if the wait is interrupted.
     */
    public static String downloadText(final Context context, final String url, final String headerName) {
        System.out.println("Llegaron los parametros: " + url + " , " + headerName);
        // Connectivity is checked on the caller's thread, before the task starts, and the result
        // is captured for the task.
        final NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Callable<String> getRequest = new Callable<String>() {
            @Override
            public String call() {
                if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                    URL requestURL;
                    int responseCode;
                    BufferedInputStream in;
                    HttpURLConnection urlConnection = null;
                    BufferedReader bufferedReader = null;
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        requestURL = new URL(url);
                        urlConnection = (HttpURLConnection) requestURL.openConnection();
                        // The header named by the caller is always sent with the value
                        // "Android-device".
                        urlConnection.setRequestProperty(headerName, "Android-device");
                        urlConnection.setReadTimeout(15000);
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("Content-type", "application/json");
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();
                        String line;
                        // Any status other than 200 skips reading, so the result is an empty
                        // string, not null.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            in = new BufferedInputStream(urlConnection.getInputStream());
                            bufferedReader = new BufferedReader(new InputStreamReader(in));
                            // readLine drops line endings, so a body of "a\nb" comes back as "ab".
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                                System.out.println("leyo: " + line);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    } finally {
                        // Reader and connection are closed on every path, including after errors.
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }

                    return stringBuilder.toString();
                } else {
                    return null;
                }
            }
        };
        FutureTask<String> futureTask = new FutureTask<String>(getRequest);
        Thread t = new Thread(futureTask);
        t.start();
        try {
            // get blocks until call() returns, so the calling thread waits for the whole request.
            return futureTask.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the Material alert theme on API 21 and newer. The single button has an empty handler,
     * so it only closes the dialog.
     */
    public static void showAlert(Context context, final String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {

                    }
                })
                .show();
    }

    /**
     * Builds a new adapter each time; the pagerAdapter field is not the one attached. With 12
     * series, the first tab reads "todas (12)" and holds all of them. Each genre then adds a tab
     * such as "Drama (4)". Every fragment gets its list under the key "canales".
     */
    private void setupPager(ViewPager viewPager) {
        groupByGenre();
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        ChannelGridFragment fragment;
        Bundle b;
        fragment = new ChannelGridFragment();
        b = new Bundle();
        // The cast holds because series is created as an ArrayList in onCreate.
        b.putSerializable("canales", (Serializable) series);
        fragment.setArguments(b);
        adapter.addFragment(fragment, "todas (" + series.size() + ")");
        // One tab per genre
        for (Map.Entry<String, ArrayList<MovieInfo>> entry : seriesByGenre.entrySet()) {
            fragment = new ChannelGridFragment();
            b = new Bundle();
            b.putSerializable("canales", (Serializable) entry.getValue());
            fragment.setArguments(b);
            adapter.addFragment(fragment, entry.getKey() + " (" + entry.getValue().size() + ")");
        }

        viewPager.setAdapter(adapter);
    }

    private void loadSeries() {
        // The base URL depends on the current serverIndex; with index 1 the request goes to the
        // second server. The app version string is added as the query parameter v.
        final String url = this.serverUrls[this.serverIndex] + "/ws_JSONConsultarSeries.php" + "?v=" + getString(R.string.version_app);
        // The activity is both the success listener and the error listener, so the reply goes to
        // onResponse or onErrorResponse.
        seriesRequest = new JsonObjectRequest(Request.Method.GET, url, null, this, this);
        requestQueue.add(seriesRequest);
    }

    public void loadInterstitial(final Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(context);
        // The ad unit id is the stored value under key "2" that SplashActivity saved.
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", this));
        interstitialAd.loadAd(adRequest);
        // Refuse to run when the ad unit id has been altered
        if (!(interstitialAd.getAdUnitId().equals("ca-app-pub-0000000000000000/0000000000") || interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712"))) {

            HomeActivity.showMessageDialog(context, "La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        } else {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }

                @Override
                public void onAdFailedToLoad(int error) {
                    // Invalid-request and no-fill errors are ignored. A network error and any
                    // other code show a message dialog.
                    switch (error) {
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:

                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:

                            HomeActivity.showMessageDialog(context, "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:

                            break;
                        default:

                            HomeActivity.showMessageDialog(context, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");
                            break;
                    }
                }

                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it loads; this method moves to no other screen.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Any kind of error counts as a server failure. For example, a first failure sets the index to
     * 1 and retries the second server. After the third failure the index is 3, so the progress bar
     * is hidden and the retry dialog closes the screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Fall back to the next server
        this.serverIndex++;
        if (this.serverIndex < 3) {
            this.loadSeries();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            showRetryDialog();
            System.out.println("error de conexion: " + error.getMessage());
        }

    }

    /**
     * The JSON fields are stored in setters whose names don't match the fields. Title gets the
     * name, date gets the image, server gets the genre name, extension gets the synopsis, and
     * language gets the id. groupByGenre relies on getServer returning the genre.
     */
    @Override
    public void onResponse(JSONObject response) {

        JSONObject serie;
        // optJSONArray returns null when "seriesLink" is missing. movies.length() then throws, and
        // the catch block shows the error dialog.
        JSONArray movies = response.optJSONArray("seriesLink");
        try {
            for (int i = 0; i < movies.length(); i++) {
                MovieInfo m = new MovieInfo();
                serie = movies.getJSONObject(i);
                m.setTitle(serie.optString("nombre_serie"));
                m.setDate(serie.optString("img_serie"));
                m.setServer(serie.optString("nombre_genero"));
                m.setExtension(serie.optString("sinopsis_serie"));
                m.setLanguage(serie.optString("id_serie"));
                series.add(m);
            }
            ListHelper listHelper = new ListHelper();
            // These genres become the map keys in groupByGenre, so every genre held by a series
            // must appear in this list.
            genres = listHelper.uniqueGenres((ArrayList<MovieInfo>) series);
            setupPager(viewPager);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_s);
            // The tabs are linked only after setupPager has set the adapter, so they take their
            // titles from it.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception ex) {
            System.out.println("La excepcion es: " + ex.getMessage());
            DialogHelper helper = new DialogHelper();
            helper.showDialog(this, "Error!", "No se puede procesar la consulta.");
        }

        // Runs after both success and failure, so the spinner is hidden in either case.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Most items only store a target in nextIntent and fall through to loadAdAndNavigate.
        // Share and unknown items close the drawer and return early without an ad.
        if (id == R.id.nav_tv) {
            this.nextIntent = new Intent(this, NavigationDrawerActivity.class);
            this.nextIntent.putExtra("abc", configValue);
        } else if (id == R.id.nav_pelicula) {
            this.nextIntent = new Intent(this, NavigationPeliculasActivity.class);

        } else if (id == R.id.nav_radio) {
            this.nextIntent = new Intent(this, RadioActivity.class);
        } else if (id == R.id.nav_acercaDe) {
            this.nextIntent = new Intent(this, AcercaDeActivity.class);
        } else if (id == R.id.nav_Contacto) {
            this.nextIntent = new Intent(this, ContactoActivity.class);
        } else if (id == R.id.nav_controlParental) {
            this.nextIntent = new Intent(this, ControlParentalActivity.class);
        } else if (id == R.id.nav_notificaciones) {
            this.nextIntent = new Intent(this, Notificaciones.class);
        } else if (id == R.id.nav_share) {

            Intent compartirIntent = new Intent(Intent.ACTION_SEND);
            compartirIntent.setType("text/html");

            compartirIntent.putExtra(Intent.EXTRA_TEXT, "Quiero compartir contigo esta fabulosa app, pruébala, no te arrepentirás. http://www.mediaapp.example");
            // Share opens the system chooser at once and skips the ad step.
            startActivity(Intent.createChooser(compartirIntent, "Compartir vía"));
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            return true;

        } else if (id == R.id.nav_eventos) {
            this.nextIntent = new Intent(this, EventosActivity.class);
        } else {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            return true;
        }
        this.loadAdAndNavigate();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same ad-then-navigate path as the drawer items, with the support screen as the target.
     */
    public void apoyar(View v) {
        this.nextIntent = new Intent(this, Apoya.class);
        loadAdAndNavigate();
    }

    public void showRetryDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // The dialog can't be cancelled, so OK is the only way out, and OK finishes this activity.
        builder.setCancelable(false);
        builder.setTitle("Ouchhh!");
        builder.setMessage("Por favor intenta de nuevo");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pass one makes an empty list for each genre, in genres order. Pass two adds each series to
     * its genre's list. A series whose getServer value is not a key makes get return null and
     * throws; inside onResponse this ends in the error dialog. The map is not cleared, so the
     * method expects one call per load.
     */
    public void groupByGenre() {

        for (int i = 0; i < genres.size(); i++) {
            seriesByGenre.put(genres.get(i), new ArrayList<MovieInfo>());
        }
        for (int i = 0; i < series.size(); i++) {
            MovieInfo movie = series.get(i);
            seriesByGenre.get(movie.getServer()).add(movie);
        }

    }

    /**
     * Makes a new ad on every call. The screen in nextIntent opens when the ad closes, or at once
     * on an invalid-request or no-fill error. A network error or any other code shows an alert and
     * does not navigate.
     */
    public void loadAdAndNavigate() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        // The listener below shows this call's own ad, even if a later call replaces the field.
        final InterstitialAd ad = interstitialAd;
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", this));
        interstitialAd.loadAd(adRequest);
        // Refuse to run when the ad unit id has been altered
        if (!(interstitialAd.getAdUnitId().equals("ca-app-pub-0000000000000000/0000000000") || interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712"))) {

            HomeActivity.showMessageDialog(this, "La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        } else {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    super.onAdClosed();
                    startActivity(nextIntent);

                }

                @Override
                public void onAdFailedToLoad(int error) {
                    switch (error) {
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:

                            // Uses the context field set in onCreate.
                            showAlert(context, "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        case AdRequest.ERROR_CODE_NO_FILL:
                            startActivity(nextIntent);
                            break;
                        default:

                            showAlert(context, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");
                            break;
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (ad.isLoaded()) {
                        ad.show();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);//cierra el drawer si esta abierto
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Initializes ads with the stored value under key "1" before any ad is built.
        MobileAds.initialize(this, AppUtils.getStoredValue("1", this));

        configValue = AppUtils.getStoredValue("2", this);

        setContentView(R.layout.activity_series);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.series);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        context = this;
        // The lists, the map and the queue are created before loadSeries, because the response
        // callbacks use all of them.
        serverIndex = 0;
        progressBar = (ProgressBar) findViewById(R.id.pbs);
        progressBar.setVisibility(View.VISIBLE);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container_s);
        genres = new ArrayList<>();
        series = new ArrayList<>();
        seriesByGenre = new LinkedHashMap<>();
        requestQueue = Volley.newRequestQueue(this);
        loadSeries();

        // SplashActivity adds the extra "publi" before opening a screen. Its presence here
        // triggers an interstitial on arrival.
        if (getIntent().getStringExtra("publi") != null) {
            System.out.println("llegaron extras");
            loadInterstitial(this);
        }

        // The Handler is created on the main thread in onCreate, so handleMessage shows the Toast
        // on the UI thread. The worker thread can't show it itself.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
        // Fetch the start-up message and show its third '!'-separated part
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Always asks the first server, whatever serverIndex is.
                String messageBot = downloadText(context, serverUrls[0] + "/ss_ConsultarMsgIni.php", "Dalvik");
                try {
                    // A null result or fewer than three parts throws and is only logged. For
                    // example, "a!b!hola" gives "hola", while "a!b" shows nothing.
                    String[] strings = messageBot.split("!");
                    // An empty third part sends no message, so no Toast appears.
                    if (!strings[2].isEmpty()) {
                        message = strings[2];
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception ex) {
                    System.out.println("Ocurrio un error: " + ex.getMessage());
                }
            }
        });
        thread.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.series, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the checked state on every drawer item, so no item stays highlighted when the
        // user returns from another screen.
        int menuSize = navigationView.getMenu().size();
        for (int i = 0; i < menuSize; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue made in onCreate, so its dispatcher threads end with the screen.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything super just saved, so a recreated screen gets none of the saved view or
        // fragment state and loads again from the network.
        outState.clear();
    }

}
