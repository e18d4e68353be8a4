/*
 * Sets the toolbar as the support action bar, places a fresh LiveFragment in content_frame, and
 * supplies the home_player menu that the fragment's tabs read.
 */
package com.app.player.lts.Class;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.app.player.lts.R;
import com.app.player.lts.fragment.LiveFragment;

/**
 * TV screen opened by the older screens' drawers, HomeActivity and push messages: LiveFragment in
 * content_frame under a toolbar.
 */
public class NavigationDrawerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // replace rather than add, so a fragment already in content_frame is swapped out instead
        // of being stacked under the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new LiveFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorites tab looks up its search item in this menu, as in HomePlayerActivity.
        getMenuInflater().inflate(R.menu.home_player, menu);
        return true;
    }
}
