/*
 * Loads the live channel list from a backend and shows it as tabs: favourites first, then all
 * channels, then one tab per genre. When the view is created, it starts a timed loop of loading
 * texts and builds the local favourites store and a Volley queue. It also asks a second endpoint
 * for a message to show as a toast. When the loop ends, it posts the stored token to the first
 * server, and each error moves on to the next server, up to three. A good reply is parsed into
 * VideoItems, grouped by genre and passed to CategoryFragment tabs through their arguments.
 */
package com.app.player.lts.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.Class.EventosActivity;
import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.R;
import com.app.player.lts.adapter.TabsPagerAdapter;
import com.app.player.lts.storage.LocalDatabase;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts.util.ListHelper;
import com.google.android.gms.ads.MobileAds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own Volley listener, so onResponse and onErrorResponse receive the channel request
 * sent by requestChannels. The message request in fetchServerMessage uses anonymous listeners
 * instead.
 */
public class LiveFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Base addresses tried in order. attempts indexes this array, so its length of three matches
     * the limit checked in onErrorResponse.
     */
    private String[] serverUrls = {"https://srv.mediabackend.example/e", "https://srv1.mediabackend.example/e","https://srv2.mediabackend.example/e"};
private Context context;
    private RequestQueue requestQueue;
    private JsonObjectRequest channelRequest;
    private LocalDatabase favoritesStore;
    /**
     * Static, so the favourites loaded by the latest instance are seen by every instance.
     * isFavorite reads it while a reply is parsed.
     */
    private static ArrayList<VideoItem> favorites;
    private List<VideoItem> channels;
    private List<String> genres;
    /**
     * Maps a genre name to its channels. groupChannels fills it and setupPager reads it. Like
     * favorites it is static, so each onViewCreated replaces it for all instances.
     */
    private static HashMap<String, ArrayList<VideoItem>> channelsByGenre;
    /**
     * Public and static so other classes can reach the channel loading bar; it holds the bar of
     * the most recently created view.
     */
    public static ProgressBar loadingBar;
    FloatingActionButton fabEvents;
    TextView textServer;
    LinearLayout layoutSad;
    TextView textCarga;
    ViewPager viewPager;
    TabLayout tabLayout;
Handler handler;
    /**
     * Grows by 1000 on each pollServerStatus call and selects the phrase shown; reset to 0 in
     * onViewCreated.
     */
    int tickCount;
    Runnable pollRunnable;
ProgressBar progressBar;
    /**
     * Static and replaced in onViewCreated, so getPagerAdapter returns the adapter of the latest
     * view.
     */
    static TabsPagerAdapter pagerAdapter;
String androidId;
    /**
     * Index into serverUrls of the server being tried; reset to 0 in onViewCreated and raised by
     * onErrorResponse.
     */
    int attempts;
    String statusMessage = "";
    /**
     * Keeps the stored copy of a favourite in step with fresh server data. Only channels whose id,
     * kept in the year field, matches a saved favourite are written back.
     */
    private void refreshFavorite(VideoItem item) {
        if (isFavorite(item.getYear()))
            favoritesStore.updateFavorite(item);
    }

    private void setupFab() {
        fabEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), EventosActivity.class).putExtra("publi", "si"));
            }
        });
    }

    /**
     * Posts a JSON body {"tk": token} to the server picked by attempts, sending "-" when no token
     * is saved. For example, after one failure attempts is 1 and the post goes to the second base
     * address.
     */
    private void requestChannels() {
        fabEvents.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        params.put("tk", sp.getString("tk", "-"));
        JSONObject parameters = new JSONObject(params);

        String url = serverUrls[attempts] + "/ss_ListarLive.php";
        channelRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, this, this);
        requestQueue.add(channelRequest);
    }

    /**
     * Builds the tabs in a fixed order: favourites, then all channels, then one tab per genre in
     * HashMap iteration order, which is not sorted. It needs genres and channels already filled by
     * onResponse, because groupChannels runs first.
     */
    private void setupPager() {
        groupChannels();
        CategoryFragment allFragment = new CategoryFragment();
        Bundle bundleAll = new Bundle();

        // The cast is needed because putSerializable takes a Serializable; channels was created as
        // an ArrayList.
        bundleAll.putSerializable("canales", (Serializable) channels);
        allFragment.setArguments(bundleAll);

        FavoritesFragment favFragment = new FavoritesFragment();


        pagerAdapter.addFragment(favFragment, "Favoritos");
        pagerAdapter.addFragment(allFragment, "todos");
        for (Map.Entry<String, ArrayList<VideoItem>> entry : channelsByGenre.entrySet()) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("canales", entry.getValue());
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, entry.getKey());
        }
        // The adapter is set after every fragment is added, so the TabLayout already tied to this
        // pager builds all tabs at once.
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Lets other classes reach the current tab adapter; it is null until a view has been created.
     */
    public static TabsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending poll tick so it neither updates the views of a destroyed layout nor
        // sends the channel request afterwards.
        if (handler != null)
            handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further requests are processed once the fragment is
        // gone.
        if (requestQueue != null)
            requestQueue.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("LIVE");
        loadingBar = (ProgressBar) view.findViewById(R.id.pbloadingcanal);
        fabEvents = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        setupFab();
        layoutSad = (LinearLayout) view.findViewById(R.id.layout_sad);
        textServer = (TextView) view.findViewById(R.id.textServer);
        textCarga = (TextView) view.findViewById(R.id.textcarga);
        viewPager = (ViewPager) view.findViewById(R.id.wpager);
        // A new adapter on the child fragment manager for each view, so tabs from an earlier view
        // are not carried over.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        context = getContext();
        MobileAds.initialize(context, AppUtils.getStoredValue("1", context));
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Resetting both counters makes a recreated view start its loading texts and its server
        // list from the beginning.
        attempts = 0;
        tickCount = 0;


        progressBar = (ProgressBar) view.findViewById(R.id.pbnd);
        progressBar.setVisibility(View.VISIBLE);
        // The first tick runs now and later ticks run on the handler after this method returns, so
        // the request queue built by initState below exists before requestChannels is reached.
        pollServerStatus();

        // The assignments after this call create the store and lists again, replacing the ones made
        // here.
        initState();

        favoritesStore = new LocalDatabase(context);
        favorites = favoritesStore.getFavorites();
        genres = new ArrayList<>();
        channels = new ArrayList<>();
        channelsByGenre = new HashMap<>();
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Any failure of the channel request moves on to the next server. Trace: errors on the first
     * and second server raise attempts to 1 and 2 and retry. A third error makes attempts 3, which
     * stops the retries and shows the sad layout.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        error.printStackTrace();

        // Intentar con otro servidor
        attempts++;
        if (attempts < 3) {
            requestChannels();


        } else {
            progressBar.setVisibility(View.INVISIBLE);
            textServer.setVisibility(View.GONE);
            layoutSad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the "tvCanales" array. Each channel keeps its id in the year field, which isFavorite
     * and refreshFavorite compare, the genre id in duration, and the token in both description and
     * url. If the array is absent, length() throws and the catch shows the sad layout; the loading
     * views are hidden either way.
     */
    @Override
    public void onResponse(JSONObject response) {
        JSONArray canalesArray = response.optJSONArray("tvCanales");
        try {
            for (int x = 0; x < canalesArray.length(); x++) {
                VideoItem item = new VideoItem();
                JSONObject c = canalesArray.getJSONObject(x);
                item.setTitle(c.optString("nombre_ch"));
                item.setImage(c.optString("img_ch"));
                item.setGenre(c.optString("nombre_genero"));
                item.setYear(c.optString("id_ch"));
                item.setDuration(c.optString("genero_ch"));
                item.setDescription(c.optString("token_ch"));
                item.setUrl(c.optString("token_ch"));
                channels.add(item);
                refreshFavorite(item);

            }

            // The unique genre names drive the genre tabs; the cast holds because channels was
            // created as an ArrayList.
            genres = new ListHelper().uniqueCategories((ArrayList<VideoItem>) channels);
            setupPager();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("la excepcion es: " + e.getMessage());
            layoutSad.setVisibility(View.VISIBLE);
        };
        progressBar.setVisibility(View.INVISIBLE);
        textServer.setVisibility(View.GONE);
    }

    // Muestra textos de carga uno tras otro y luego solicita los canales
    public void pollServerStatus() {
        // Each call adds 1000 to tickCount, shows phrases[tickCount / 1000], then reposts itself
        // after 500 ms. Trace with seven phrases: calls one to six show indices 1 to 6. The
        // seventh call reaches 7000, hides the loading text and sends the channel request, about
        // three seconds after the start.
        final String[] phrases = new String[] {"HOLA","pastebin.com", "pasted.co", "privatebin.com", "telerium.com", "acestream.com", "twicht.com"};
        // A new handler and runnable are made on every call, and removeCallbacks here and in
        // onDestroyView target only the latest runnable.
        handler = new Handler();

        pollRunnable = new Runnable() {
            public void run() {
                pollServerStatus();
            }
        };
        tickCount += 1000;
        // The test is equality, not >=, so it depends on tickCount starting at 0 and growing by
        // exactly 1000 per call.
        if (tickCount == phrases.length * 1000){
            handler.removeCallbacks(pollRunnable);
            textCarga.setVisibility(View.GONE);
            textServer.setText("Procesando información");
            requestChannels();
        }else {
            textServer.setText(phrases[tickCount / 1000]);
            System.out.println("el valor de count es: " + tickCount);
            handler.postDelayed(pollRunnable, 500);
        }
    }

    /**
     * Creates an empty list for each genre, then appends every channel to the list of its genre,
     * keeping server order within each genre. Every channel's genre must already be a key;
     * otherwise get returns null and add throws.
     */
    public void groupChannels() {
        for (int g = 0; g < genres.size(); g++) {
            channelsByGenre.put(genres.get(g), new ArrayList<VideoItem>());
        }
        for (int x = 0; x < channels.size(); x++) {
            VideoItem item = channels.get(x);
            channelsByGenre.get(item.getGenre()).add(item);
        }

    }

    /**
     * Creates the favourites store and the lists and builds the request queue if it is absent.
     * Only then does it send the message request, which needs that queue.
     */
    void initState() {
        favoritesStore = new LocalDatabase(context);
        favorites = favoritesStore.getFavorites();

        // Logs the first favourite. With no favourites, get(0) throws and the empty catch ignores
        // it.
        try {
            System.out.println("el primer favorito es: " + favorites.get(0).getDescription());
        } catch (Exception e) {

        }

        genres = new ArrayList<>();
        channels = new ArrayList<>();
        channelsByGenre = new HashMap<>();
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        fetchServerMessage();
           }
          /**
           * Posts the token as a form parameter and shows a long toast with the reply text up to
           * the first '#'. For example, a reply "Welcome#1" shows "Welcome", and a reply without
           * '#' is shown whole. Failures are only logged.
           */
          public void fetchServerMessage(){
              StringRequest request = new StringRequest(Request.Method.POST,
                      "https://srv.mediabackend.example/ss_msg.php",

                      new Response.Listener<String>(){
                          @Override
                          public void onResponse(String response) {

                              System.out.println("el service responde: " + response);
                              String message = response.split("#")[0];
                              Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();



                          }
                      }, new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                      System.out.println("no se pudo conectar: " + error.getMessage());
                  }
              }){

                  @Override
                  protected Map<String, String> getParams() {
                      Map<String, String> params = new HashMap<String, String>();
                      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                      params.put("tk", sp.getString("tk", "-"));
                      return params;
                  }
              };

              requestQueue.add(request);

          }
    /**
     * Compares the id with each saved favourite's year field, which holds the channel id. An empty
     * list returns false before the loop runs.
     */
    boolean isFavorite(String id) {
        if (favorites.size() < 1)
            return false;

        for (int i = 0; i < favorites.size(); i++) {
            VideoItem fav = favorites.get(i);
            if (fav.getYear().equals(id))
                return true;
        }

        return false;
    }
}
