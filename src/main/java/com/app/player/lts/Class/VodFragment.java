/*
 * Shows a movie catalogue as swipeable tabs after a timed loading sequence. On view creation it
 * fires a server-message request, builds the shared Volley queue and the JSON request body, then
 * starts cycleServerStatus, which changes a status text every half second. When that cycle ends,
 * it queues the three extra list requests and then the main list request. The main list reply
 * fills channels and derives genres, then calls setupTabs, which groups the movies by genre and
 * adds one MoviesFragment per list to the pager. A failed main request retries on the next entry
 * of serverUrls until all three servers have failed.
 */
package com.app.player.lts.Class;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import com.app.player.lts.R;
import com.app.player.lts.adapter.TabsPagerAdapter;
import com.app.player.lts.fragment.MoviesFragment;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts.util.ListHelper;
import com.google.android.gms.ads.MobileAds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Movie tabs screen; this fragment is itself the success and error listener of the main list
 * request, so onResponse(JSONObject) and onErrorResponse(VolleyError) below serve only requestChannelList, while the three extra
 * lists use their own listeners.
 */
public class VodFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Shared by every request in this fragment; created once in onViewCreated or
     * fetchServerMessage and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private List<MovieInfo> channels;
    private List<MovieInfo> premieres;
    private List<MovieInfo> topViewed;
    private List<String> genres;
    private List<MovieInfo> latestUploads;
    /**
     * Maps each genre name to the movies carrying it; insertion order is kept so genre tabs follow
     * the order of genres.
     */
    private LinkedHashMap<String, ArrayList<MovieInfo>> channelsByGenre;
    /**
     * JSON body sent by all four list requests; loadUserParams must fill it before any of them is
     * built.
     */
    JSONObject requestParams;
    ViewPager viewPager;
    TabLayout tabLayout;
    TabsPagerAdapter pagerAdapter;
    private JsonObjectRequest currentRequest;
    /**
     * Grows by 1000 on each cycleServerStatus call, so tickCount/1000 is the step number and
     * indexes the status strings.
     */
    int tickCount;
    Handler handler;
    Runnable tickRunnable;
    TextView serverText, loadingText;
    String configValue;
    ProgressBar progressBar;
    LinearLayout sadLayout;
    /**
     * Index into serverUrls for requestChannelList; 0 to 2 are usable and 3 means every server
     * failed.
     */
    int serverIndex;
    Context context;
    private String[] serverUrls = {"https://server.example/e","https://server1.example/e","https://server2.example/e"};

    /**
     * Builds requestParams as {"tk": value} from the stored "tk" preference, using "-" when none
     * is stored.
     */
    private void loadUserParams() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String,String>params = new HashMap<>();
        String tk = prefs.getString("tk","-");
        params.put("tk",tk);
        requestParams = new JSONObject(params);
    }

    /**
     * POSTs to the server at serverIndex; the reply or failure comes back to this
     * fragment's own onResponse(JSONObject) and onErrorResponse(VolleyError).
     */
    private void requestChannelList() {

        String url;
        url = serverUrls[serverIndex]+"/ss_ListarPeliculas.php";

        // The fragment itself is passed as both the success and the error listener.
        currentRequest = new JsonObjectRequest(Request.Method.POST, url, requestParams, this,this);
        requestQueue.add(currentRequest);
    }
    
    /**
     * Always targets serverUrls[0], whatever serverIndex holds, and appends each "peliculasLink"
     * element to latestUploads. Its error listener is empty, so a failure just leaves the list
     * empty.
     */
    private void requestLatestUploads(){

        String url;
        url = serverUrls[0]+"/ss_ListarPeliculasLastUp.php";

        currentRequest = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray array_canales;
                // optJSONArray returns null when the key is absent, so length() then throws inside
                // the try and only a stack trace is printed.
                array_canales = response.optJSONArray("peliculasLink");
                MovieInfo canal;
                try {
                    for (int i=0;i<array_canales.length();i++){
                        canal = new MovieInfo();
                        JSONObject temp = array_canales.getJSONObject(i);
                        // The image field goes into setDuration and the id into setLanguage, the
                        // same mapping every parser in this class uses.
                        canal.setTitle(temp.optString("nombre_tvpeliculas"));
                        canal.setDuration(temp.optString("img_tvpeliculas"));
                        canal.setLanguage(temp.optString("id_tvpeliculas"));
                        latestUploads.add(canal);
                    }

                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        requestQueue.add(currentRequest);
    }

    /**
     * Same parsing as requestLatestUploads, filling premieres from serverUrls[0].
     */
    private void requestPremieres(){

        String url;
        url = serverUrls[0]+"/ss_ListarPeliculasLastPremieres.php";

        currentRequest = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray array_canales;
                array_canales = response.optJSONArray("peliculasLink");
                MovieInfo canal;
                try {
                    for (int i=0;i<array_canales.length();i++){
                        canal = new MovieInfo();
                        JSONObject temp = array_canales.getJSONObject(i);
                        canal.setTitle(temp.optString("nombre_tvpeliculas"));
                        canal.setDuration(temp.optString("img_tvpeliculas"));
                        canal.setLanguage(temp.optString("id_tvpeliculas"));
                        premieres.add(canal);
                    }

                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        requestQueue.add(currentRequest);

    }

    /**
     * Same parsing as requestLatestUploads, filling topViewed from serverUrls[0].
     */
    private void requestTopViewed(){

        String url;
        url = serverUrls[0]+"/ss_ListarPeliculasTopView.php";

        currentRequest = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray array_canales;
                array_canales = response.optJSONArray("peliculasLink");
                MovieInfo canal;
                try {
                    for (int i=0;i<array_canales.length();i++){
                        canal = new MovieInfo();
                        JSONObject temp = array_canales.getJSONObject(i);
                        canal.setTitle(temp.optString("nombre_tvpeliculas"));
                        canal.setDuration(temp.optString("img_tvpeliculas"));
                        canal.setLanguage(temp.optString("id_tvpeliculas"));
                        topViewed.add(canal);
                    }

                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        requestQueue.add(currentRequest);

    }

    /**
     * Adds the three fixed tabs first, then one tab per genre; needs channels and genres already
     * filled, which is why only onResponse(JSONObject) calls it.
     */
    private void setupTabs(){

        // setupTabs uses whatever the three extra lists hold when the main reply arrives; their
        // replies can come before or after it.
        System.out.println("entro a setup y la lista tiene: "+latestUploads.size());

        MoviesFragment frag;
        Bundle bundle;
        // Must run before the genre loop below, because it fills channelsByGenre from genres and
        // channels.
        groupChannelsByGenre();


        //Creamos los fragments con nueva instancia cada uno
        if(latestUploads!=null||!latestUploads.isEmpty()){

            frag = new MoviesFragment();
            bundle = new Bundle();
            // Every tab gets its list under "canales"; the cast holds because these fields are
            // ArrayLists created in onViewCreated(View, Bundle).
            bundle.putSerializable("canales", (Serializable)latestUploads);
            frag.setArguments(bundle);
            pagerAdapter.addFragment(frag,"últimas Subidas");
        }

        if(premieres!=null||!premieres.isEmpty()){

            frag = new MoviesFragment();
            bundle = new Bundle();
            bundle.putSerializable("canales", (Serializable)premieres);
            frag.setArguments(bundle);
            pagerAdapter.addFragment(frag,"Estrenos");
        }

        if(topViewed!=null||!topViewed.isEmpty()){
            frag = new MoviesFragment();
            bundle = new Bundle();
            bundle.putSerializable("canales", (Serializable)topViewed);
            frag.setArguments(bundle);
            pagerAdapter.addFragment(frag,"Mas Vistas");
        }

        // One tab per genre in insertion order; each value is already an ArrayList, so no cast is
        // needed.
        for ( Map.Entry<String,ArrayList<MovieInfo>> entry : channelsByGenre.entrySet()) {

            frag = new MoviesFragment();
            bundle = new Bundle();
            bundle.putSerializable("canales", entry.getValue());
            frag.setArguments(bundle);
            pagerAdapter.addFragment(frag,entry.getKey());


        }


        // The adapter is set only after every fragment is added; the tabs then show because
        // tabLayout was already linked to viewPager.
        viewPager.setAdapter(pagerAdapter);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_vod, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        getActivity().setTitle("VOD");

        sadLayout = view.findViewById(R.id.layout_sad);

        serverText = view.findViewById(R.id.textServer);
        loadingText = view.findViewById(R.id.textcarga);

        viewPager = view.findViewById(R.id.wpager);
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        tabLayout = view.findViewById(R.id.tablayout);
        // Linked before any adapter exists, so no tabs appear until setupTabs calls setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        context = getContext();

        MobileAds.initialize(context, AppUtils.getStoredValue("1", context));
        configValue = AppUtils.getStoredValue("2", context);

        progressBar = view.findViewById(R.id.pbnd);


        progressBar.setVisibility(View.VISIBLE);

        // Start at the first server; onErrorResponse(VolleyError) advances this after each failure.
        serverIndex = 0;
        tickCount = 0;
        // Fires at once, before the lists below exist; the request builds its own form parameters
        // and creates requestQueue if it is still null.
        fetchServerMessage();

        // The lists must exist before cycleServerStatus can lead to the request listeners that add
        // to them.
        genres = new ArrayList<>();
        channels = new ArrayList<>();
        channelsByGenre = new LinkedHashMap<>();
        loadUserParams();
        latestUploads = new ArrayList<>();
        premieres = new ArrayList<>();
        topViewed = new ArrayList<>();
        // fetchServerMessage may already have created the queue, so a new one is built only when
        // none exists.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        // The first call runs right away: tickCount becomes 1000, so the first string shown is
        // mensajes[1], not mensajes[0].
        cycleServerStatus();



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending tick so that cycleServerStatus does not run against views that are
        // gone; only the latest runnable can be pending.
        if (handler != null)
            handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatchers once the fragment itself is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Handles only the main list request. Trace: a failure on server 0 sets serverIndex to 1 and
     * retries; a failure there sets it to 2 and retries; a third failure sets it to 3 and shows
     * the sad layout.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        //Intentamos hacer una ultima solicitud si es posible

        serverIndex++;

        // 3 is the length of serverUrls.
        if (serverIndex<3){
            requestChannelList();
        }else {

            progressBar.setVisibility(View.INVISIBLE);
            sadLayout.setVisibility(View.VISIBLE);
            serverText.setVisibility(View.GONE);
        }

    }

    /**
     * The guard skips parsing if channels is already filled, so a late second reply adds no
     * duplicates and builds no second set of tabs.
     */
    @Override
    public void onResponse(JSONObject response) {

        //Procesamos la información en caso de no haber fallado anteriormente
        if (channels == null || channels.isEmpty()) {


            JSONArray array_canales;
            array_canales = response.optJSONArray("peliculasLink");
            MovieInfo canal;
            try {
                for (int i=0;i<array_canales.length();i++){
                    canal = new MovieInfo();
                    JSONObject temp = array_canales.getJSONObject(i);
                    canal.setTitle(temp.optString("nombre_tvpeliculas"));
                    canal.setDuration(temp.optString("img_tvpeliculas"));
                    // The genre name is stored via setServer; groupChannelsByGenre later reads it
                    // back with getServer as the map key.
                    canal.setServer(temp.optString("nombre_genero"));
                    canal.setLanguage(temp.optString("id_tvpeliculas"));
                    channels.add(canal);
                }

                // genres is rebuilt from channels by ListHelper, and groupChannelsByGenre creates
                // one bucket per entry; the cast holds because channels is created as an
                // ArrayList.
                ListHelper listHelper = new ListHelper();
                genres = listHelper.uniqueGenres((ArrayList<MovieInfo>) channels);

                setupTabs();

            }catch (Exception e){
                System.out.println("La excepcion es: "+e.getMessage());
                //No hay ningún dato sobre peliculas
                sadLayout.setVisibility(View.VISIBLE);

            }
        }



        // Runs whether parsing succeeded or not, ending the loading state.
        progressBar.setVisibility(View.INVISIBLE);
        serverText.setVisibility(View.GONE);
    }


    /**
     * Sends "tk" as a form parameter and toasts the text after the first '#'; a reply "x#Hello"
     * shows "Hello", a reply without '#' shows nothing.
     */
    public void fetchServerMessage(){

        String url = "https://server.example/ss_msg.php";

        StringRequest msgRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("el service responde: "+response);
                        // Trailing empty parts are dropped, so "x#" splits to ["x"] and shows
                        // nothing, while "x#A#B" shows only "A".
                        String[] parts = response.split("#");
                        if (parts.length > 1)
                            Toast.makeText(getContext(), parts[1], Toast.LENGTH_LONG).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("no se pudo conectar: "+error.getMessage());


            }
        }){
            // Volley calls this when it builds the body, so the preference is read at send time;
            // the server gets form fields here, not the JSON used by the list requests.
            @Override
            protected Map<String,String>getParams(){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VodFragment.this.getContext());
                String tk = prefs.getString("tk","-");
                Map<String,String>params = new HashMap<>();
                params.put("tk",tk);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(msgRequest);
    }

    /**
     * Each call advances one step and posts the next call 500 ms later. Trace: tickCount runs 1000
     * through 6000 while mensajes[1] to mensajes[6] are shown; the seventh call reaches 7000,
     * equal to 7 * 1000, and starts the requests about 3 s after the first call.
     */
    public void cycleServerStatus(){

        final String[] mensajes = {"HOLA","poseidonhd.com","gnula.nu","rapidvideo.com","gamovideo.com","openload.co","clipwatching.com"};

        // A new Handler and runnable are made on every call; the no-argument Handler binds to the
        // calling thread's looper.
        handler = new Handler();
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                cycleServerStatus();
            }
        };

        tickCount += 1000;

        // Al mostrar todos los mensajes se lanzan las solicitudes de peliculas
        if(tickCount==mensajes.length*1000){
            // This call came from the last posted runnable, so nothing is pending here.
            handler.removeCallbacks(tickRunnable);
            loadingText.setVisibility(View.GONE);
            serverText.setText("Procesando información");
            // The three extra lists are queued before the main list, but their replies can arrive
            // in any order.
            requestLatestUploads();
            requestPremieres();
            requestTopViewed();
            requestChannelList();

        }else {
            serverText.setText(mensajes[tickCount/1000]);
            System.out.println("el valor de count es: "+tickCount);

            // The delay is 500 ms even though tickCount moves by 1000; tickCount counts steps, not
            // elapsed time.
            handler.postDelayed(tickRunnable, 500);
        }
    }

    /**
     * Works in two passes: first it puts a fresh empty list for each genre, replacing any earlier
     * bucket, then it appends each channel to the bucket keyed by its getServer value. Each
     * channel's genre must be one of the keys created in the first pass.
     */
    public void groupChannelsByGenre(){
        for (int i=0;i<genres.size();i++) {
            channelsByGenre.put(genres.get(i),new ArrayList<MovieInfo>());
        }
        for (int i=0;i<channels.size();i++){
            MovieInfo current = channels.get(i);
            channelsByGenre.get(current.getServer()).add(current);
        }

    }

}
