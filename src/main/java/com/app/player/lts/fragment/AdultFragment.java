/*
 * Inflates the PIN layout and wires btn_pin to checkPin. checkPin compares the typed text with the
 * PIN kept in default SharedPreferences before starting AdultActivity.
 */
package com.app.player.lts.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.app.player.lts.Class.AdultActivity;
import com.app.player.lts.R;

/**
 * Parental PIN gate in front of AdultActivity. The first PIN entered is stored under
 * "pinParental"; later entries must match it. A wrong PIN or an empty field shows a toast.
 */
public class AdultFragment extends Fragment {

    EditText pinInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_control_parental, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Control parental");
        pinInput = (EditText) view.findViewById(R.id.pin);
        view.findViewById(R.id.btn_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPin();
            }
        });
    }

    void checkPin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String pin = pinInput.getText().toString();
        String saved = prefs.getString("pinParental", "");
        // Only a non-empty PIN is saved, and only while none is stored, so the first entry sets
        // the PIN for good. With nothing saved, 1234 is stored and opens the screen; a later 0000
        // shows the toast.
        if (saved.isEmpty() && !pin.isEmpty()) {
            prefs.edit().putString("pinParental", pin).apply();
            saved = pin;
        }
        // The empty check also covers an empty field when nothing is stored. In that case pin and
        // saved would both be empty and would otherwise match.
        if (!pin.isEmpty() && pin.equals(saved)) {
            startActivity(new Intent(getActivity(), AdultActivity.class));
        } else {
            Toast.makeText(getActivity(), "PIN incorrecto", Toast.LENGTH_LONG).show();
        }
    }
}
