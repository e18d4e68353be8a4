/*
 * Inflates its layout and looks up the cover image view. Creation does nothing else.
 */
package com.app.player.lts_player.Other;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.app.player.lts.R;

public class NewHome extends AppCompatActivity {
    ImageView cover;
    int position=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);
        cover=(ImageView)findViewById(R.id.cover);

    }
}
