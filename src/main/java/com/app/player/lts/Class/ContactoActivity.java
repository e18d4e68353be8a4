/*
 * Puts a new ContactFragment straight into the window's content view, with no layout of its own,
 * so the fragment fills android.R.id.content.
 */
package com.app.player.lts.Class;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.player.lts.fragment.ContactFragment;

/**
 * Hosts ContactFragment for the older screens' "Contacto" drawer item.
 */
public class ContactoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ContactFragment()).commit();
    }
}
