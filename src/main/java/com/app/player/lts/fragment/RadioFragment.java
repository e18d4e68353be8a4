/*
 * Lists radio stations passed in through the "canales" argument under a banner ad, with a search
 * box in the options menu. The layout depends on the display rotation read when the view is
 * created: a single-column list for rotations 0 and 2, and a two-column grid otherwise. Typing
 * filters the stations by title, and collapsing the search restores the full list.
 */
package com.app.player.lts.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.R;
import com.app.player.lts.adapter.RadioAdapter2;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class RadioFragment extends Fragment implements SearchView.OnQueryTextListener {
    private List<VideoItem> channels;
    private RecyclerView recyclerView;
    private RadioAdapter2 adapter;
    /**
     * Display rotation read in onCreateView; 0 and 2 are the natural orientation and that
     * orientation turned upside down.
     */
    private int rotation;


    /**
     * Keeps titles that contain the query, ignoring case. An empty query matches every item
     * because every string contains "". Example: "fm" matches "Radio FM".
     */
    private List<VideoItem> filterChannels(List<VideoItem> input, String query) {
        query = query.toLowerCase();
        List<VideoItem> filtered = new ArrayList<VideoItem>();
        for (VideoItem item : input) {
            if(item.getTitle().toLowerCase().contains(query)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Relies on rotation set in onCreateView and channels from the arguments, and runs from
     * onViewCreated after recyclerView is found.
     */
    private void setupLayout() {
        if(rotation == 0 || rotation == 2)
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setHasFixedSize(true);
        adapter = new RadioAdapter2(getContext(), channels);
        recyclerView.setAdapter(adapter);
    }

    private AdView adView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the banner made in setupAds together with the view.
        adView.destroy();
    }

    /**
     * Reads the ad settings from stored values under keys "1" and "3", and inserts the banner at
     * index 0 so it comes first in the container.
     */
    private void setupAds(View rootView) {
        MobileAds.initialize(getContext(), AppUtils.getStoredValue("1", (Activity) getContext()));

        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppUtils.getStoredValue("3", (Activity) getContext()));

        LinearLayout adContainer = (LinearLayout)rootView.findViewById(R.id.linearlayout);
        adContainer.addView(adView, 0);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);
        channels = new ArrayList<>();
        // Requires the "canales" argument; the empty list above is replaced at once.
        channels = (ArrayList<VideoItem>) getArguments().getSerializable("canales");
        rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        setupAds(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        MenuItem mBusquedaItem = menu.findItem(R.id.buscador_r);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(mBusquedaItem);
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(mBusquedaItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                adapter.setItems(channels);
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_radio);
        // Makes the host call onCreateOptionsMenu, where the search listeners are attached.
        setHasOptionsMenu(true);
        setupLayout();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full argument list on each change, so deleting characters widens the results
        // again.
        List<VideoItem> filtered = filterChannels(channels, newText);
        adapter.setItems(filtered);
        return true;
    }
}
