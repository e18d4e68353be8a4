package com.app.player.lts.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;

/**
 * Buttons for the Facebook and Telegram groups. Each asks the server for the group link and opens
 * the reply with ACTION_VIEW, as HomeActivity's join dialog does.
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
        StringRequest request = new StringRequest(Request.Method.GET, getString(R.string.urlServer) + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response)));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
