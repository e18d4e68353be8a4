/*
 * Inflates fragment_contacto and sets the title. Each button passes a path to openLinkFromServer,
 * which appends it to the urlServer string and leaves the opening to HomeActivity.
 */
package com.app.player.lts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.R;

/**
 * Buttons for the Facebook and Telegram groups, opened as HomeActivity's join dialog opens them.
 */
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Contacto");
        view.findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkFromServer("grupofacebook");
            }
        });
        view.findViewById(R.id.btn_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkFromServer("grupotelegram");
            }
        });
    }

    void openLinkFromServer(String path) {
        // Plain concatenation with no separator added, so urlServer must already end where a path
        // can follow. The full string, not just the path, goes to HomeActivity.openLinkFromServer.
        HomeActivity.openLinkFromServer(getActivity(), getString(R.string.urlServer) + path);
    }
}
