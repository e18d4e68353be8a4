/*
 * Holds no views of its own: every onCreateViewHolder and onBindViewHolder call is handed to a
 * ChannelAdapter built over the same list. This adapter only reports the count and reacts to
 * setChannels.
 */
package com.app.player.lts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.app.player.lts.Class.VideoItem;

import java.util.List;

/**
 * Favorites grid of FavoritesFragment. Rows are shown and played by a ChannelAdapter over the same
 * list, so a favorite plays exactly as a live channel does.
 */
public class ChannelAdapter4 extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private Context context;
    private List<VideoItem> channels;
    private ChannelAdapter channelAdapter;

    public ChannelAdapter4(Context context, List<VideoItem> channels) {
        this.context = context;
        setChannels(channels);
    }

    /**
     * A stored favorite keeps its token_ch in the description (LocalDatabase "link"), while
     * ChannelAdapter sends getUrl() as token_ch, so the url is filled from it.
     */
    public void setChannels(List<VideoItem> channels) {
        // Runs over every item before the delegate is built and changes the caller's objects in
        // place; an empty list just gives an empty grid.
        for (VideoItem channel : channels) {
            channel.setUrl(channel.getDescription());
        }
        this.channels = channels;
        // A new delegate is needed for each list, since the old one still points at the previous
        // list.
        channelAdapter = new ChannelAdapter(context, channels);
        notifyDataSetChanged();
    }

    @Override
    public ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return channelAdapter.inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChannelAdapter.ChannelViewHolder holder, int position) {
        channelAdapter.bindChannel(holder, position);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
