package com.app.player.lts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.R;
import com.app.player.lts_player.Other.PlayerKotlinActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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

    /**
     * Blocking GET run on a worker thread, so it may be called from the UI thread. Lines are
     * joined without separators; returns null on any failure.
     */
    public static String fetchText(final String url, Context context) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                connection.disconnect();
                return text.toString();
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cambia_canal, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        final VideoItem channel = channels.get(position);
        holder.nameText.setText(channel.getTitle());
        Glide.with(context).load(channel.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        // Name and logo both play, as in ChannelAdapter.
        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> links = new ArrayList<>();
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
