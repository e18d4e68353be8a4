/*
 * Lets the user turn push notifications for three topics on and off with switches. Each switch
 * subscribes or unsubscribes its topic through Firebase Cloud Messaging. Only a successful change
 * is saved to the default preferences, as 1 or 0 under "not" plus the topic. On view creation the
 * saved values set the switches before the listeners are attached.
 */
package com.app.player.lts.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.app.player.lts.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationsFragment extends Fragment {
    ProgressBar progressNoti;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Switch switchEventos, switchPeliculas, switchSeries;

    /**
     * Each switch maps to one topic name, which also forms its preference key, for example
     * "peliculas" and "notpeliculas".
     */
    private void bindSwitches() {
        switchEventos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    subscribeTopic("eventos");
                else
                    unsubscribeTopic("eventos");
            }
        });
        switchPeliculas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    subscribeTopic("peliculas");
                else
                    unsubscribeTopic("peliculas");
            }
        });
        switchSeries.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    subscribeTopic("series");
                else
                    unsubscribeTopic("series");
            }
        });
    }

    /**
     * Only turns switches on; a value other than 1, or a missing key, leaves the switch as the
     * layout defines it.
     */
    private void restoreSwitches() {
        if (prefs.getInt("noteventos", 0) == 1)
            switchEventos.setChecked(true);
        if (prefs.getInt("notpeliculas", 0) == 1)
            switchPeliculas.setChecked(true);
        if (prefs.getInt("notseries", 0) == 1)
            switchSeries.setChecked(true);
    }

    /**
     * Subscribes asynchronously. On success the preference "not" plus topic becomes 1; on failure
     * a short error toast appears and the preference keeps its value. The progress bar is hidden
     * in both cases.
     */
    private void subscribeTopic(final String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            progressNoti.setVisibility(View.GONE);
                            prefsEditor.putInt("not" + topic, 1);
                            // commit writes synchronously, so the value is stored before the
                            // callback returns.
                            prefsEditor.commit();
                        } else {
                            Log.d("NOTIFICACIONES", "ERROR");
                            progressNoti.setVisibility(View.GONE);
                            Toast.makeText(progressNoti.getContext(), "Ocurrió un error, intenta de nuevo",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Works like subscribeTopic in reverse, storing 0 under "not" plus topic on success.
     */
    private void unsubscribeTopic(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            progressNoti.setVisibility(View.GONE);
                            prefsEditor.putInt("not" + topic, 0);
                            prefsEditor.commit();
                        } else {
                            Log.d("NOTIFICACIONES", "ERROR");
                            progressNoti.setVisibility(View.GONE);
                            Toast.makeText(progressNoti.getContext(), "Ocurrió un error, intenta de nuevo",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notificaciones, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Notificaciones");
        progressNoti = (ProgressBar)view.findViewById(R.id.pbnoti);
        switchEventos = (Switch)view.findViewById(R.id.sweventos);
        switchPeliculas = (Switch)view.findViewById(R.id.swpeliculas);
        switchSeries = (Switch)view.findViewById(R.id.swseries);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // One editor is shared by all callbacks, and each success commits its own key.
        prefsEditor = prefs.edit();
        // Restoring comes before bindSwitches because setChecked on a switch that already has a
        // listener would fire it and subscribe again.
        restoreSwitches();
        bindSwitches();
    }
}
