/*
 * Shows a list of MovieInfo items, passed in under the "canales" argument, as a grid with a banner
 * ad above it, and lets the user narrow the grid with the SearchView in the options menu.
 * onCreateView reads the list and places the ad. onViewCreated then builds the grid from that
 * list, so the list must be read first. The field channels keeps the full list the whole time:
 * each text change filters it again and hands the result to the adapter, and collapsing the search
 * item hands the full list back.
 */
package com.app.player.lts.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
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
import android.widget.LinearLayout;

import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.R;
import com.app.player.lts.adapter.SerieAdapter;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Muestra en una cuadrícula las series recibidas y permite filtrarlas por nombre
 */
public class ChannelGridFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Full, unfiltered list from the arguments. Filtering never changes it, so it is the source
     * for every query and for restoring the grid on collapse.
     */
    private List<MovieInfo> channels;
    private RecyclerView recyclerView;
    private SerieAdapter adapter;

    /**
     * Devuelve una lista con los canales que coincidan el texto
     */
    private List<MovieInfo> filterChannels(List<MovieInfo> channels,String text) {
        // Matching is a case-insensitive substring test: the query "Lost" becomes "lost" and
        // matches the title "The Lost Room". An empty query matches every title, because any
        // string contains "".
        final String lowerCase = text.toLowerCase();
        final List<MovieInfo> filteredChannelList = new ArrayList<>();
        for (final MovieInfo channel : channels) {
            final String videoName = channel.getTitle().toLowerCase();
            if (videoName.contains(lowerCase)) {
                filteredChannelList.add(channel);
            }
        }

        // When nothing matches, a new empty list is returned, so the adapter shows an empty grid
        // rather than the full one.
        if (!filteredChannelList.isEmpty()) {
            return filteredChannelList;
        } else {
            return new ArrayList<>();
        }
    }

    private void setupRecycler() {

        // Column count comes from AppUtils for the current activity. It is computed again whenever
        // setupRecycler runs, including after a configuration change.
        int gridNumber = AppUtils.getColumnCount(getActivity(), 85 );


        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), gridNumber));
        recyclerView.setHasFixedSize(true);
        // Each new adapter starts from the full channels list, so rebuilding the grid drops any
        // filter that was in effect.
        adapter = new SerieAdapter(getContext(), channels);
        recyclerView.setAdapter(adapter);


    }

    private AdView mAdView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAdView is set in setupAds, which onCreateView calls, so the banner exists by the time
        // the view is torn down.
        mAdView.destroy();
    }

    private void setupAds(View view) {
        // The ads SDK is initialized with the value AppUtils stores under key "1", and the
        // banner's unit id is read from key "3".
        MobileAds.initialize(getContext(), AppUtils.getStoredValue("1", (Activity) getContext()));
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(AppUtils.getStoredValue("3", (Activity) getContext()));
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.linearlayout);

        // Add the ad view to your activity layout
        adContainer.addView(mAdView, 0);

        // Request an ad
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_serie, container, false);
        channels = new ArrayList<>();
        // The caller must put an ArrayList of MovieInfo under "canales". SeriesVodFragment does
        // this for the full list and for each genre list.
        channels = (ArrayList<MovieInfo>) this.getArguments().getSerializable("canales");
        setupAds(view);
        return view;
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is looked up in the menu passed in and is not inflated here, so that
        // menu must already hold R.id.buscador.
        final MenuItem searchItem = menu.findItem(R.id.buscador);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        // Both callbacks return true so the item can expand and collapse. Collapsing also resets
        // the adapter to the full list.
        MenuItemCompat.setOnActionExpandListener(searchItem,new MenuItemCompat.OnActionExpandListener(){
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Restaura la lista completa
                adapter.setItems(channels);
                return true;
            }


        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_serie);
        setupRecycler();
        // Without this call the framework does not call onCreateOptionsMenu on this fragment, and
        // no search listener is attached.
        this.setHasOptionsMenu(true);



    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already runs on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtra la lista con el texto de búsqueda
        List<MovieInfo> filteredChannelList = filterChannels(channels,newText);
        adapter.setItems(filteredChannelList);
        // Returning true marks the text change as handled.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager and adapter so the column count matches the new
        // configuration.
        setupRecycler();
    }
}
