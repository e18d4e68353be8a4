/*
 * Binds each VideoItem's title and Glide-loaded image to an item_cambia_canal row. A tap on either
 * view starts PlayerKotlinActivity with a one-entry links list. The list and context are held as
 * given, so the caller's later edits show after a notify call. fetchText is a separate static
 * helper that only forwards to RadioActivity.httpGet and plays no part in the grid.
 */
package com.app.player.lts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.player.lts.Class.RadioActivity;
import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.R;
import com.app.player.lts_player.Other.PlayerKotlinActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Adult channel grid of AdultActivity. A click plays the channel's url_ch, which AdultActivity
 * keeps in the description, as the single link of PlayerKotlinActivity.
 */
public class ChannelAdapter2 extends RecyclerView.Adapter<ChannelAdapter2.ChannelHolder> {

    private Context context;
    private List<VideoItem> channels;

    public ChannelAdapter2(Context context, List<VideoItem> channels) {
        this.context = context;
        this.channels = channels;
    }

    /** A blocking GET: RadioActivity.httpGet, with the user agent as its header. */
    public static String fetchText(String url, Context context) {
        return RadioActivity.httpGet(context, url, "User-Agent");
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cambia_canal, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        // final so the click listener built below reads the channel bound at this position; a
        // rebind of the row sets new listeners.
        final VideoItem channel = channels.get(position);
        holder.nameText.setText(channel.getTitle());
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized logo on disk, so
        // rebinding a recycled row does not fetch it again.
        Glide.with(context).load(channel.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        // Name and logo both play, as in ChannelAdapter.
        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> links = new ArrayList<>();
                // The entry has the url¿label shape that PlayerKotlinActivity splits on ¿. Here
                // the title is the label, which the player sends as its user agent. E.g.
                // description U and title Uno give U¿Uno.
                links.add(channel.getDescription() + "¿" + channel.getTitle());
                context.startActivity(new Intent(context, PlayerKotlinActivity.class).putStringArrayListExtra("links", links));
            }
        };
        holder.nameText.setOnClickListener(play);
        holder.imageView.setOnClickListener(play);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class ChannelHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView imageView;

        public ChannelHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.nombre_canal);
            imageView = (ImageView) itemView.findViewById(R.id.img_canal);
        }
    }
}
