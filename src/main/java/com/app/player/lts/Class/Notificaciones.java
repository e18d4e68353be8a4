/*
 * Lets the user turn push notification topics on and off with three switches, one each for the
 * "eventos", "peliculas" and "series" Firebase Cloud Messaging topics. Each switch change
 * subscribes to or unsubscribes from its topic. Only a successful result records the choice in
 * default shared preferences, under "not" plus the topic name, with 1 or 0. onCreate restores the
 * switch positions from those values before it attaches the listeners.
 */
package com.app.player.lts.Class;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.app.player.lts.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class Notificaciones extends AppCompatActivity {

    Switch eventSwitch, moviesSwitch, seriesSwitch;
    ProgressBar progressBar;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private void subscribeTopic(final String topic){
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                // On failure the preference is left unchanged while the switch keeps its new
                // position, so the next launch shows the last saved state.
                if(!task.isSuccessful()) {
                    Log.d("NOTIFICACIONES","ERROR");

                    progressBar.setVisibility(View.GONE);

                    Toast.makeText(Notificaciones.this, "Ocurrió un error, intenta de nuevo", Toast.LENGTH_SHORT).show();
                }
                else{

                    progressBar.setVisibility(View.GONE);
                    // For example, subscribing to "peliculas" stores "notpeliculas" = 1; commit
                    // writes it synchronously.
                    editor.putInt("not" + topic ,1);
                    editor.commit();

                }
            }
        });
    }

    private void unsubscribeTopic(final String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                if(!task.isSuccessful()) {
                    Log.d("NOTIFICACIONES","ERROR");

                    progressBar.setVisibility(View.GONE);

                    Toast.makeText(Notificaciones.this, "Ocurrió un error, intenta de nuevo", Toast.LENGTH_SHORT).show();
                }
                else{

                    progressBar.setVisibility(View.GONE);
                    // Unsubscribing stores 0 under the same key, which restoreSwitchStates reads
                    // as unchecked.
                    editor.putInt("not" + topic ,0);
                    editor.commit();

                }
            }
        });
    }

    /**
     * Only the value 1 checks a switch; a missing key defaults to 0 and leaves it unchecked.
     */
    private void restoreSwitchStates(){
        int st = preferences.getInt( "noteventos", 0);
        if(st == 1)
            eventSwitch.setChecked(true);

        st = preferences.getInt( "notpeliculas", 0);
        if(st == 1)
            moviesSwitch.setChecked(true);

        st = preferences.getInt( "notseries", 0);
        if(st == 1)
            seriesSwitch.setChecked(true);
    }

    /**
     * Each switch maps to one fixed topic name, and its checked state picks subscribe or
     * unsubscribe.
     */
    private void setSwitchListeners(){
        eventSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    subscribeTopic("eventos");
                }else{
                    unsubscribeTopic("eventos");
                }


            }
        });

        moviesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    subscribeTopic("peliculas");
                }else{
                    unsubscribeTopic("peliculas");
                }

            }
        });

        seriesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    subscribeTopic("series");
                }else{
                    unsubscribeTopic("series");
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        getSupportActionBar().setTitle(getString(R.string.notificaciones));

        progressBar = (ProgressBar) findViewById(R.id.pbnoti);
        eventSwitch = (Switch) findViewById(R.id.sweventos);
        moviesSwitch = (Switch) findViewById(R.id.swpeliculas);
        seriesSwitch = (Switch) findViewById(R.id.swseries);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // Restoring before the listeners are attached means that setting the saved positions does
        // not trigger subscribe calls.
        restoreSwitchStates();

        setSwitchListeners();
    }
}
