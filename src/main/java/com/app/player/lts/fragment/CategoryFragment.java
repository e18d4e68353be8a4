/*
 * Builds its grid in code rather than from a layout and hands the channel list from its arguments
 * straight to ChannelAdapter, which does the binding and playing.
 */
package com.app.player.lts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.adapter.ChannelAdapter;
import com.app.player.lts.util.AppUtils;

import java.util.List;

/**
 * One channel tab of LiveFragment: a grid of the "canales" argument through ChannelAdapter.
 */
public class CategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recycler = new RecyclerView(getActivity());
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), AppUtils.getColumnCount(getActivity(), 100)));
        recycler.setHasFixedSize(true);
        // The arguments must hold a List<VideoItem> under canales; with no arguments set,
        // getArguments returns null and this line throws.
        recycler.setAdapter(new ChannelAdapter(getActivity(), (List<VideoItem>) getArguments().getSerializable("canales")));
        return recycler;
    }
}
