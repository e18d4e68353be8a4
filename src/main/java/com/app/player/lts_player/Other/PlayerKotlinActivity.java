/*
 * onCreate reads the links, sets up the optional cast button, builds one SimpleExoPlayer and
 * starts playLink at index 0. onPlayerError advances linkIndex and calls playLink again, so the
 * listener drives the fallback. videoUrl always holds the link being tried, and that is what the
 * cast button sends. The player lives from onCreate to onDestroy; onPause and onResume only toggle
 * playWhenReady.
 */
package com.app.player.lts_player.Other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.player.lts.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;

/**
 * Plays the "links" extra ("url¿label" each, as VideoItem.addLink builds them) in order: a player
 * error moves to the next link, and a toast says so when none is left. The label goes out as the
 * user agent, as EventoPlayerActivity sends the same field of the same reply. The "cast" extra
 * shows a button that sends the playing url with ACTION_VIEW.
 */
public class PlayerKotlinActivity extends AppCompatActivity implements Player.EventListener {

    PlayerView playerView;
    SimpleExoPlayer player;
    ProgressBar progressBar;
    ArrayList<String> links;
    int linkIndex;
    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_kotlin);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The list must be present and non-empty, because playLink reads index 0 right away.
        links = getIntent().getStringArrayListExtra("links");
        progressBar = (ProgressBar) findViewById(R.id.progress);

        if (getIntent().getBooleanExtra("cast", false)) {
            View castButton = findViewById(R.id.cast);
            castButton.setVisibility(View.VISIBLE);
            castButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The catch turns a missing handling app or a bad url into a toast instead
                        // of a crash.
                        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(PlayerKotlinActivity.this, "Error al enviar cast", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(
                new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
        player.addListener(this);
        playerView = (PlayerView) findViewById(R.id.video_view);
        playerView.setPlayer(player);
        playLink();
    }

    void playLink() {
        // The -1 limit keeps a trailing empty label, so u¿ gives [u, ""]. A link with no ¿ has no
        // second element, and link[1] throws.
        String[] link = links.get(linkIndex).split("¿", -1);
        videoUrl = link[0];
        // The label is sent as the user agent on every request for this link.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, link[1]);
        Uri uri = Uri.parse(videoUrl);
        MediaSource mediaSource;
        // A plain substring test: any url containing .m3u8 or .php anywhere is opened as HLS.
        // Everything else goes through the extractor source for plain media files.
        if (videoUrl.contains(".m3u8") || videoUrl.contains(".php")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        // prepare with a new source replaces the failed one on the same player, so a retry needs
        // no new player or listener.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only buffering shows the spinner; idle, ready and ended all hide it.
        progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // E.g. with two links, a failure on the first moves to index 1 and plays it. A failure
        // there makes linkIndex 2, equal to the size, so only the toast is shown.
        linkIndex++;
        if (linkIndex < links.size())
            playLink();
        else
            Toast.makeText(this, "Canal no disponible", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        // release frees the player for good; nothing uses it after this point.
        player.release();
        super.onDestroy();
    }
}
