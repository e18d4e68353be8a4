/*
 * Shows a grid of movies passed in through the "canales" argument, with a banner ad above it and a
 * search box in the options menu. It also posts the stored token to a backend and parses the reply
 * into a second list, parsedMovies, which is the list search looks through. Typing filters that
 * list by title, while an empty query or collapsing the search shows the argument list again. The
 * grid is rebuilt on configuration changes.
 */
package com.app.player.lts.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.R;
import com.app.player.lts.adapter.PeliculaAdapter;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesFragment extends Fragment implements SearchView.OnQueryTextListener, Response.ErrorListener, Response.Listener<JSONObject> {
    private RecyclerView recyclerView;
    private PeliculaAdapter adapter;
    private List<MovieInfo> movies;
    /**
     * Filled only by onResponse; search runs over this list, not over movies.
     */
    private List<MovieInfo> parsedMovies = new ArrayList<>();
    private ImageView emptyView;
    private RequestQueue requestQueue;
    private JsonObjectRequest moviesRequest;
    private AdView adView;

    /**
     * Set by the first empty query change, so only that one change is ignored.
     */
    boolean initialQueryHandled;
    /**
     * Returns movies for an empty query, so clearing the box shows the argument list rather than
     * the parsed one. Otherwise it keeps titles that contain the query, ignoring case: "mat"
     * matches "The Matrix". With no match it shows emptyView and returns the empty list.
     */
    private List<MovieInfo> filterMovies(List<MovieInfo> input, String query) {
        if(query.isEmpty()) {
            return this.movies;
        } else {
            query = query.toLowerCase();
        }
        List<MovieInfo> filtered = new ArrayList<MovieInfo>();
        for (MovieInfo item : input) {
            if(item.getTitle().toLowerCase().contains(query)) {
                filtered.add(item);
            }
        }
        if(query.isEmpty())
            return movies;
        if(filtered.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        return filtered;
    }

    /**
     * The column count comes from AppUtils.getColumnCount with 85, and a new adapter over movies
     * replaces any filtered list on screen. Exceptions are caught and printed so a failed layout
     * does not end the fragment.
     */
    private void setupGrid() {

        try {
            int columns = AppUtils.getColumnCount(getContext(), 85);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
            recyclerView.setHasFixedSize(true);
            adapter = new PeliculaAdapter(getContext(), movies);
            recyclerView.setAdapter(adapter);

        }catch(Exception e){
            System.out.println("exception: " + e.getMessage());
        }

    }

    /**
     * Sends {"tk": token} as a JSON body, or "-" when none is saved; this fragment is both the
     * success and the error listener.
     */
    private void requestMovies() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        Map<String, String> params = new HashMap<>();
        params.put("tk", sp.getString("tk", "-"));
        JSONObject parameters = new JSONObject(params);
        String url = "https://srv.mediabackend.example/e/ss_ListarPeliculasSinGenero.php";
        moviesRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, this, this);
        requestQueue.add(moviesRequest);
    }

    /**
     * Ad settings are read from stored values under keys "1" and "3". The banner is inserted at
     * index 0, so it comes first in the container.
     */
    private void setupAds(View rootView) {
        MobileAds.initialize(getContext(),
                AppUtils.getStoredValue("1", (Activity) getContext()));

        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppUtils.getStoredValue("3", (Activity) getContext()));

        LinearLayout adContainer = (LinearLayout)rootView.findViewById(R.id.linearlayout);
        adContainer.addView(adView, 0);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pelicula, container, false);
        movies = new ArrayList<>();
        // The argument list replaces the empty list above, so the caller must supply "canales" or
        // the size() call below throws.
        movies = (ArrayList<MovieInfo>) getArguments().getSerializable("canales");
        System.out.println("llegaron: " + movies.size());


        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
         // Sent before the view exists. Search finds nothing until this reply fills parsedMovies.
         requestMovies();
        setupAds(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the banner made in setupAds together with the view.
        adView.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {

        MenuItem mBusquedaItem = menu.findItem(R.id.buscador);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(mBusquedaItem);
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(mBusquedaItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search restores the argument list.
                adapter.setItems(movies);
                return true;
            }

        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_canal);
        setupGrid();
        // Makes the host call onCreateOptionsMenu, where the search view gets its listeners.
        setHasOptionsMenu(true);
        emptyView = (ImageView) view.findViewById(R.id.sad);
    }

    /**
     * Failures are only printed, and parsedMovies stays as it was, empty on a first load, so
     * search then finds nothing.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }

    /**
     * Replaces parsedMovies with entries from "peliculasLink", keeping the title, the image
     * address in duration and the id in language. A missing array makes length() throw, which is
     * caught below and leaves the fresh empty list.
     */
    @Override
    public void onResponse(JSONObject response) {
        this.parsedMovies = new ArrayList<>();
        JSONArray movieArray = response.optJSONArray("peliculasLink");
        try {
            for (int x = 0; x < movieArray.length(); x++) {
                MovieInfo item = new MovieInfo();
                JSONObject c = movieArray.getJSONObject(x);
                item.setTitle(c.optString("nombre_tvpeliculas"));
                item.setDuration(c.optString("img_tvpeliculas"));
                item.setLanguage(c.optString("id_tvpeliculas"));
               this.parsedMovies.add(item);

            }
        } catch (Exception e) {
            e.printStackTrace();
        };
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Skips the first empty text once; after that, an empty text goes through filterMovies and
        // shows movies.
        if (!initialQueryHandled && newText.isEmpty()) {
            initialQueryHandled = true;
            return true;

        }
        // Hides the empty view before filtering; filterMovies shows it again when nothing matches.
        emptyView.setVisibility(View.GONE);
        List<MovieInfo> filtered = filterMovies(parsedMovies, newText);
       adapter.setItems(filtered);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid so the column count fits the new width; this also resets the shown
        // list to movies.
        setupGrid();
    }
}
