/*
 * Rows use the platform simple_list_item_1 layout, so text1 is the only view. The list passed in
 * is held, not copied.
 */
package com.app.player.lts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.player.lts.util.MediaItem;
import com.app.player.lts_player.Other.PlayerKotlinActivity;

import java.util.ArrayList;

/**
 * Items of one stored playlist by name (getServer). A click plays the stream url (getLanguage) as
 * the single link of PlayerKotlinActivity.
 */
public class M3uAdapter extends RecyclerView.Adapter<M3uAdapter.ItemHolder> {

    private ArrayList<MediaItem> items;
    private Context context;

    public M3uAdapter(ArrayList<MediaItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final MediaItem item = items.get(position);
        holder.name.setText(item.getServer());
        // The listener is set on the whole row, so a tap anywhere in it plays. A recycled row gets
        // the listener of its new item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> links = new ArrayList<>();
                // With M3uParser's fields, language is the stream url and server is the title. So
                // #EXTINF:-1,Uno followed by the url line U gives U¿Uno, and the title is then
                // sent as the player's user agent.
                links.add(item.getLanguage() + "¿" + item.getServer());
                context.startActivity(new Intent(context, PlayerKotlinActivity.class).putStringArrayListExtra("links", links));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
