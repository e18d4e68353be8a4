/*
 * Loads the series catalogue and shows it as tabs: one tab with every series, then one per genre,
 * each tab a ChannelGridFragment. onViewCreated sends a service message, reads the stored token
 * and starts a loading animation. When the animation ends, it posts the token to the first server.
 * On failure, onErrorResponse retries with the next of three server URLs and shows the sad layout
 * after the third. On success, onResponse builds MovieInfo items, collects the genres, groups the
 * series by genre and fills the ViewPager.
 */
package com.app.player.lts.fragment;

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
import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.R;
import com.app.player.lts.adapter.TabsPagerAdapter;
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
 * Se muestra la interfaz con todas las series en modo VOD
 */

public class SeriesVodFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject> {
    LinearLayout layoutSad;
    TextView serverText;
    TextView loadingText;
    ViewPager viewPager;
    TabsPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    Context context;
    ProgressBar progressBar;
    String serverUrl;
    /**
     * Counts animation steps in thousands. animateLoading adds 1000 per step and uses
     * tickCount/1000 as the index of the label to show.
     */
    int tickCount;
    Runnable loadingRunnable;
    Handler handler;
    /**
     * Index into serverUrls of the server being tried; onErrorResponse raises it after each failed
     * request.
     */
    int serverAttempt;
    private RequestQueue requestQueue;
    private String[] serverUrls = {"https://srv.example/e",
            "https://srv1.example/e",
            "https://srv2.example/e"};
    private JsonObjectRequest request;
    private List<MovieInfo> seriesList;
    private List<String> genres;
    /**
     * Maps each genre to its series in the order the genres were first seen. LinkedHashMap keeps
     * that order, and setupTabs uses it as the tab order.
     */
    private LinkedHashMap<String,ArrayList<MovieInfo>> seriesByGenre;
    private JSONObject requestParams;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_series_vod, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending runnable stops the animation from updating views once the view is
        // gone.
        if (handler != null)
            handler.removeCallbacks(loadingRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared queue so it handles no more requests after the fragment is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Series VOD");
        layoutSad =  view.findViewById(R.id.layout_sad);
        serverText =  view.findViewById(R.id.textServer);
        loadingText =  view.findViewById(R.id.textcarga);
        viewPager =  view.findViewById(R.id.wpager);
        pagerAdapter= new TabsPagerAdapter(this.getChildFragmentManager());

        tabLayout =  view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        context = getContext();
        MobileAds.initialize(context, AppUtils.getStoredValue("1", context));
        serverUrl = AppUtils.getStoredValue("2", context);
        progressBar = view.findViewById(R.id.pbnd);
        progressBar.setVisibility(View.VISIBLE);
        // Both counters are reset so each new view starts at the first server and the first
        // animation step.
        serverAttempt = 0;
        tickCount = 0;
        // This runs before the queue is created below, so sendServiceMessage creates the queue
        // itself and the null check below keeps it.
        sendServiceMessage();
        genres = new ArrayList<>();
        seriesList = new ArrayList<>();
        seriesByGenre = new LinkedHashMap<>();
        // Must run before the animation ends, because requestSeries sends requestParams as the
        // POST body.
        loadPreferences();
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        animateLoading();






    }

    private void loadPreferences() {
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        HashMap<String, String> mParamsMap = new HashMap<>();
        // The token stored under "tk", or "-" when none is stored, is sent as the JSON body {"tk":
        // ...}.
        mParamsMap.put("tk",sharedPreferences.getString("tk","-"));
        this.requestParams = new JSONObject(mParamsMap);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // With three URLs, indexes 0, 1 and 2 are tried. After the first failure serverAttempt is
        // 1 and the second URL is requested. After the third failure it is 3, and the error layout
        // is shown instead.
        serverAttempt++;
        if (serverAttempt < 3) {
            requestSeries();
        }else {
            progressBar.setVisibility(View.INVISIBLE);
            layoutSad.setVisibility(View.VISIBLE);
            serverText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // optJSONArray returns null when "seriesLink" is missing or is not an array. The length
        // call then throws inside the try, and the catch shows the sad layout.
        JSONArray seriesArray = response.optJSONArray("seriesLink");
        MovieInfo videoItem;
        try {
            for (int i = 0; i < seriesArray.length(); i++) {
                videoItem = new MovieInfo();
                JSONObject jsonObject = seriesArray.getJSONObject(i);
                videoItem.setTitle(jsonObject.optString("nombre_serie"));
                videoItem.setDate(jsonObject.optString("img_serie"));
                // MovieInfo fields are reused for series data: genre goes into server, image into
                // date, synopsis into extension and id into language. uniqueGenres and
                // groupSeriesByGenre read the genre back through getServer.
                videoItem.setServer(jsonObject.optString("nombre_genero"));
                videoItem.setExtension(jsonObject.optString("sinopsis_serie"));
                videoItem.setLanguage(jsonObject.optString("id_serie"));
                seriesList.add(videoItem);
            }
            // Genres come out in order of first appearance; for example, series with genres Drama,
            // Comedy, Drama give [Drama, Comedy].
            genres = new ListHelper().uniqueGenres((ArrayList<MovieInfo>) seriesList);
            setupTabs();
        } catch (Exception e) {
            System.out.println("La excepcion es: " + e.getMessage());
            layoutSad.setVisibility(View.VISIBLE);
        }

        // Progress bar and status text are hidden whether parsing succeeded or failed.
        progressBar.setVisibility(View.INVISIBLE);
        serverText.setVisibility(View.GONE);
    }

    public void sendServiceMessage() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://srv.example/ss_msg.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("el service responde: " + response);
                        // The third "#"-separated field is shown; a reply with fewer shows nothing.
                        String[] parts = response.split("#");
                        if (parts.length > 2)
                            Toast.makeText(getContext(), parts[2], Toast.LENGTH_LONG).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //This indicates that there was an error connecting to the server
                        // or if we recived an error code from the server
                        System.out.println("no se pudo conectar: " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                HashMap<String, String> params = new HashMap<>();

                //Adding parameters
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SeriesVodFragment.this.getContext());
                // Sent as a form field, whereas the catalogue request sends the same token as a
                // JSON body.
                params.put("tk",sharedPreferences.getString("tk","-"));


                //returning parameters
                return params;
            }
        };

        //Instantiate the request queue
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());

        //Adding our request to the queue
        requestQueue.add(stringRequest);
    }

    private void setupTabs(){
        groupSeriesByGenre();
        // The first tab, "todas", gets the whole list, and the per-genre tabs follow in map order.
        ChannelGridFragment sFragment = new ChannelGridFragment();
        Bundle bundleAll = new Bundle();
        bundleAll.putSerializable("canales", (Serializable) seriesList);
        sFragment.setArguments(bundleAll);
        pagerAdapter.addFragment(sFragment,"todas");
        for (Map.Entry<String,ArrayList<MovieInfo>> entry : seriesByGenre.entrySet()){
            ChannelGridFragment fragmentChannels = new ChannelGridFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("canales",entry.getValue());
            fragmentChannels.setArguments(bundle);
            this.pagerAdapter.addFragment(fragmentChannels,entry.getKey());
        }
        // The adapter is set only after every fragment has been added, so the pager receives all
        // tabs at once.
        viewPager.setAdapter(pagerAdapter);
    }

    public void animateLoading(){

        String [] servers={"HOLA","poseidonhd.com","gnula.se","rapidvideo.com","gamovideo.com","openload.co","clipwatching.com"};
        handler= new Handler();
        loadingRunnable= new Runnable() {

            @Override
            public void run() {

                animateLoading();
            }
        };

        // The first call moves tickCount from 0 to 1000, so labels servers[1] through servers[6]
        // are shown, one every 500 ms. The seventh call reaches 7000 (7 labels × 1000) and sends
        // the catalogue request.
        tickCount = tickCount + 1000;
        if (tickCount==servers.length*1000){
            handler.removeCallbacks(loadingRunnable);
            loadingText.setVisibility(View.GONE);
            serverText.setText("Procesando información");
            requestSeries();
        }else{
            serverText.setText(servers[tickCount/1000]);
            System.out.println("el valor de count es: " + tickCount);
            // Schedules the next step. Each step makes a fresh Handler and Runnable and stores
            // them in the fields, which is the pair onDestroyView removes.
            handler.postDelayed(loadingRunnable,500);

        }





    }

    public void groupSeriesByGenre() {
        // Every genre gets an empty list first, so the lookup below finds a list for each series,
        // since genres was built from the same seriesList.
        for (int j = 0; j < genres.size(); j++) {
            ArrayList<MovieInfo> groupedByGenre = new ArrayList<>();
            this.seriesByGenre.put(genres.get(j),groupedByGenre);
        }
        MovieInfo series;

        for (int i = 0; i < seriesList.size(); i++) {
            series = seriesList.get(i);

            // Appends each series to its genre's list, keeping the order of seriesList within each
            // genre.
            seriesByGenre.get(series.getServer()).add(series);
        }
    }
    private void requestSeries(){
        String seriesPath = "/ss_ListarSeries.php";
        // serverAttempt picks the server: 0 on the first try, then 1 and 2 on retries. This
        // fragment is both the success listener and the error listener.
        String url = serverUrls[serverAttempt] + seriesPath;
        request = new JsonObjectRequest(Request.Method.POST, url,
                requestParams, this, this);

        requestQueue.add(request);

    }
}
