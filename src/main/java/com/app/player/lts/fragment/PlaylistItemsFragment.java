/*
 * Shows the stored entries of one playlist. The fragment arguments "idL" and "nombreL" supply the
 * playlist id and the title. onViewCreated sets the title, reads the entries for that id from
 * LocalDatabase and hands them to M3uAdapter, or shows an error toast when there are none.
 */
package com.app.player.lts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class PlaylistItemsFragment extends Fragment {

    RecyclerView recycler;
    LocalDatabase database;
    M3uAdapter adapter;
    LinearLayoutManager layoutManager;
    String playlistId, playlistName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If the arguments are missing, the exception is printed and both fields stay null.
            playlistId = this.getArguments().getString("idL");
            playlistName = this.getArguments().getString("nombreL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inflater.inflate(R.layout.fragment_items_lista, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the name read in onCreateView, which runs before this method.
        getActivity().setTitle(playlistName);

        this.database = new LocalDatabase(this.getContext());

        recycler = (RecyclerView) view.findViewById(R.id.rvItem);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.getContext());
        recycler.setLayoutManager(layoutManager);

        System.out.println("nombre lista: " + playlistName);
        System.out.println("id de la lista: " + playlistId);

        ArrayList<MediaItem> items = database.getPlaylistItems(playlistId);
        // A null or empty result shows the toast and leaves the list without an adapter.
        if (items != null && !items.isEmpty()){
            adapter = new M3uAdapter(items, this.getContext());
            recycler.setAdapter(adapter);
        } else {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
        }
    }
}
