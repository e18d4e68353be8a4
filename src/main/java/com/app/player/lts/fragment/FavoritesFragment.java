/*
 * Shows the favorite videos from the local database in a grid and filters them by title through a
 * search view in the options menu. onCreateView inflates the layout and inserts an ad banner.
 * onViewCreated keeps the empty view's original text, loads the favorites and calls setupList,
 * which re-reads the database and rebuilds the layout manager and adapter together. Configuration
 * changes and reload() call setupList again, so the column count follows the current screen.
 * Typing narrows the adapter's list through filterChannels, and collapsing the search item
 * restores the full channels list.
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
import android.widget.TextView;

import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.R;
import com.app.player.lts.adapter.ChannelAdapter4;
import com.app.player.lts.storage.LocalDatabase;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Full favorites list as last read by setupList; filtering never changes it, so it is the
     * source for every query and for the reset on collapse.
     */
    private List<VideoItem> channels;
    private RecyclerView channelList;
    private LocalDatabase database;
    private TextView emptyView;
    private ChannelAdapter4 adapter;
    /**
     * The empty view's text as inflated, kept so setupList can put it back after it has been
     * blanked.
     */
    private String emptyMessage;
    private AdView adView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner built in setupAds during onCreateView is released together with the view.
        adView.destroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Rebuilding recomputes the grid span for the new configuration.
        setupList();
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting never filters; only onQueryTextChange applies the query.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each query filters the full list rather than the current results, so deleting characters
        // widens the results again.
        List<VideoItem> filtered = filterChannels (channels, query);
        adapter.setChannels (filtered);
        return true;
    }

    /**
     * Filter given list by given text
     */
    private List<VideoItem> filterChannels (List<VideoItem> channels, String text) {
        // Both the query and each title are lowered, so matching ignores case. For example, the
        // query "New" matches the title "Late NEWS". An empty query keeps every item because
        // contains("") is true.
        text = text.toLowerCase ();
        List<VideoItem> items = new ArrayList<>();
        //filter channels
        for (VideoItem c : channels) {
            String title = c.getTitle().toLowerCase ();
            if (title.contains (text)) {
                items.add (c);
                continue;
            }
        }
        return items;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        emptyView = view.findViewById(R.id.tv);
        // Read before the text is blanked below, so the original empty-state message survives.
        emptyMessage = emptyView.getText().toString();
        this.database = new LocalDatabase(getContext());
        this.channels = database.getFavorites();
        if (channels.size()>0) {
            emptyView.setText("");
        }
        channelList = view.findViewById(R.id.recycler_canal);
        this.setupList ();
        // Without this, onCreateOptionsMenu is not called and the search view is never hooked up.
        this.setHasOptionsMenu(true); //menu
    }

    /**
     * Recreate list adapter and perform action to complete reload
     */
    public void reload () {
        this.setupList ();
    }
    /**
     * Setup current channels list
     */
    private void setupList () {
        // Re-reading picks up favorites added or removed since the last call.
        this.channels = database.getFavorites();
        emptyView.setText(channels.size() < 1 ? emptyMessage : "");
        // The span count is recomputed from the activity on every call.
        int spanCount = AppUtils.getColumnCount(this.getActivity(), 100);
        //reconfigure the list
        channelList.setLayoutManager(new GridLayoutManager(this.getContext(), spanCount));
        channelList.setHasFixedSize(true);
        // A new adapter is built on every call; onQueryTextChange and the menu reset act on whichever adapter was
        // set last.
        this.adapter = new ChannelAdapter4(this.getContext(), channels);
        channelList.setAdapter(this.adapter);
    }

    /**
     * Setup google AD banner
     * @param view parent view
     */
    private void setupAds (View view) {
        // The casts require the host context to be an Activity. The SDK is initialized with one
        // stored value and the unit id comes from another.
        MobileAds.initialize(this.getContext(), AppUtils.getStoredValue("1",(Activity)this.getContext()));
        adView = new AdView(this.getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppUtils.getStoredValue("3", (Activity)this.getContext()));
        LinearLayout layout = view.findViewById(R.id.linearlayout);
        // Index 0 places the banner before any existing children of the layout.
        layout.addView(adView, 0);
        //load
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favoritos, container,false);
        this.getArguments ();
        //ads
        this.setupAds (view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // hook the search view of the menu to this fragment
        MenuItem searchItem = menu.findItem (R.id.buscador);
        // Requires the inflated menu to contain R.id.buscador with a SearchView as its action
        // view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView (searchItem);
        searchView.setOnQueryTextListener (this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search item expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Puts the unfiltered favorites back once search closes.
                adapter.setChannels (channels); //reset view
                return true;
            }
        });
    }
}
