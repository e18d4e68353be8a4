/*
 * Turns the ServerLink list from its arguments into plain name strings and shows them in a
 * ListView built in code; the rows get no click listener here.
 */
package com.app.player.lts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.player.lts.Class.ServerLink;

import java.util.ArrayList;
import java.util.List;

/**
 * One season tab of SerieDetalleActivity: the "canales" chapters by name.
 */
public class ChapterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        // The names keep the order of the argument list, and an empty list gives an empty
        // ListView.
        for (ServerLink chapter : (List<ServerLink>) getArguments().getSerializable("canales")) {
            names.add(chapter.getName());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
