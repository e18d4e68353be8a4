package com.app.player.lts.fragment;

import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.player.lts.R;
import com.app.player.lts.adapter.M3uAdapter;
import com.app.player.lts.storage.LocalDatabase;
import com.app.player.lts.util.MediaItem;

import java.util.ArrayList;

/**
 * Lists the stored items of one playlist, taking the id from argument "idL" and the title from
 * "nombreL".
 */
public class PlaylistItemsFragment extends h {

    RecyclerView recycler;
    LocalDatabase database;
    M3uAdapter adapter;
    LinearLayoutManager layoutManager;
    String playlistId, playlistName;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // On failure the exception is only printed; both fields stay null, so the title and
            // the item lookup use null.
            playlistId = this.h().getString("idL");
            playlistName = this.h().getString("nombreL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        View v = inflater.inflate(R.layout.fragment_items_lista, container, false);

        return v;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        l().setTitle(playlistName);

        this.database = new LocalDatabase(this.j());

        recycler = (RecyclerView) view.findViewById(R.id.rvItem);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.j());
        recycler.setLayoutManager(layoutManager);

        System.out.println("nombre lista: " + playlistName);
        System.out.println("id de la lista: " + playlistId);

        ArrayList<MediaItem> items = database.getPlaylistItems(playlistId);
        // A null or empty result shows an "Error" toast and leaves the list without an adapter.
        if (items != null && !items.isEmpty()){
            adapter = new M3uAdapter(items, this.j());
            recycler.setAdapter(adapter);
        } else {
            Toast.makeText(j(), "Error", Toast.LENGTH_LONG).show();
        }
    }
}
