/*
 * Lists StreamLink entries by getUrl. On a tap, it looks the name up in LocalDatabase for the
 * playlist id, then opens PlaylistItemsFragment with idL and nombreL arguments.
 */
package com.app.player.lts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.player.lts.R;
import com.app.player.lts.fragment.PlaylistItemsFragment;
import com.app.player.lts.storage.LocalDatabase;
import com.app.player.lts.util.StreamLink;

import java.util.ArrayList;

/**
 * Saved IPTV playlists by name (a playlist's name is its StreamLink url). A click shows its items
 * in content_frame, so context must be the FragmentActivity holding that frame.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {

    private ArrayList<StreamLink> playlists;
    private Context context;

    public PlaylistAdapter(ArrayList<StreamLink> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
    }

    /**
     * Replaces the reference rather than copying it; notifyDataSetChanged then rebinds all rows,
     * with no per-item change animations.
     */
    public void setPlaylists(ArrayList<StreamLink> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        // Captured as a final String so the listener uses the name this row was bound with.
        final String name = playlists.get(position).getUrl();
        holder.name.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The id is looked up when the row is tapped rather than when it is bound, using a
                // new LocalDatabase each time.
                args.putString("idL", new LocalDatabase(context).getPlaylistId(name));
                args.putString("nombreL", name);
                PlaylistItemsFragment fragment = new PlaylistItemsFragment();
                fragment.setArguments(args);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public static class PlaylistHolder extends RecyclerView.ViewHolder {
        TextView name;

        public PlaylistHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
