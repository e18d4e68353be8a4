/*
 * Puts a new AdultFragment straight into the window's content view, with no layout of its own, so
 * the PIN screen fills android.R.id.content.
 */
package com.app.player.lts.Class;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.player.lts.fragment.AdultFragment;

/**
 * Hosts the parental PIN gate (AdultFragment) for the older screens' drawer item.
 */
public class ControlParentalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AdultFragment()).commit();
    }
}
