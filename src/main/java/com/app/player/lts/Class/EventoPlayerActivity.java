/*
 * Plays a live stream chosen from a list of server options passed in the launching intent, and
 * shows a rewarded video ad at the same time. onCreate reads the options and a reference URL,
 * places an info fragment in the content frame, then initPlayer builds the ExoPlayer and calls
 * loadStream for the first option. loadStream POSTs that option's token to a server and splits the
 * dash-separated reply into an encrypted stream URL, a token and a cast flag, after which
 * reproducir builds an HLS or progressive source. Any request or playback error moves
 * currentServerIndex forward and retries with the next option until the list runs out. Fullscreen
 * moves the PlayerView between the layout frame and a fullscreen dialog.
 */
package com.app.player.lts.Class;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts.util.AppUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventoPlayerActivity extends AppCompatActivity implements Player.EventListener, RewardedVideoAdListener {

    PlayerView playerView;
    SimpleExoPlayer player;
    PlayerControlView controller;
    private Dialog fullscreenDialog;

    private boolean fullscreen = false;
    private FrameLayout fullscreenButton;
    private ImageView fullscreenIcon;
    private RewardedVideoAd rewardedVideoAd;
    private ProgressBar progressBar;
    /**
     * Options from the "opciones" intent extra. Their order is both the order shown in the servers
     * dialog and the order of automatic fallback.
     */
    ArrayList<VideoItem> serverOptions;
    /**
     * Index of the option being loaded. It is set by loadStream and advanced by onPlayerError, so
     * a manual pick from the dialog also changes where fallback continues from.
     */
    int currentServerIndex;
    TextView optionText;
    Dialog serversDialog;
    /**
     * Second dash-separated field of the server reply. reproducir passes it to
     * DefaultDataSourceFactory as the user agent string.
     */
    String streamToken;
    /**
     * Decrypted stream address. It is used both to build the media source and as the data of the
     * cast intent.
     */
    String videoUrl;
    boolean castAvailable;
    /**
     * Set once the rewarded ad grants its reward and never cleared, so a close after a reward
     * shows no warning.
     */
    boolean rewarded;
    MediaSource mediaSource;
    ExtractorsFactory extractorsFactory;
    DataSource.Factory dataSourceFactory;
    /**
     * toggleResizeMode flips this flag and applies one of the two resizeModes values. Because it
     * starts false, the first tap applies resizeModes[1].
     */
    boolean resizeToggle;
    int resizeModes[] = {2, 3};
    String url_ref;
    RequestQueue requestQueue;

    private void setOptionsListener() {
        optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServersDialog();
            }
        });
    }

    private void showServersDialog() {

        // The dialog is built once and cached, so its option rows reflect serverOptions as it was
        // on the first call.
        if (serversDialog == null) {
            serversDialog = new Dialog(this) {
                @Override
                public void dismiss() {
                    super.dismiss();
                }

            };

            serversDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.servidores, null);
            final LinearLayout layout = view.findViewById(R.id.layoutlinear);


            // One bold TextView is appended per option in list order, which makes a row's child
            // position equal to its index in serverOptions.
            for (int i = 0; i < serverOptions.size(); i++) {
                TextView textView = new TextView(this);
                textView.setText(serverOptions.get(i).getTitle());
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setTextSize(30);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped row's list index is recovered from its position in the layout
                        // instead of being captured in the listener.
                        int index = layout.indexOfChild(view);
                        System.out.println("fye: " + index);
                        loadStream(serverOptions.get(index), index);
                        serversDialog.dismiss();
                    }
                });

                layout.addView(textView);

            }

            serversDialog.setContentView(view);
            serversDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        serversDialog.show();

    }

    /**
     * Builds the player with adaptive track selection driven by a bandwidth meter and registers
     * this activity as its listener, so buffering and error callbacks arrive here. It needs
     * serverOptions already set, because it ends by loading option 0.
     */
    private void initPlayer() {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        // Create the player

        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));
        player.addListener(this);

        playerView = findViewById(R.id.video_view);
        controller = playerView.findViewById(R.id.exo_controller);

        // The fullscreen dialog must exist before the button handler can move the player view into
        // it.
        createFullscreenDialog();
        setupFullscreenButton();


        ImageView castButton = (ImageView) controller.findViewById(R.id.cast);
        final ImageView cambiarRatio = (ImageView) controller.findViewById(R.id.cambiar_aspect);

        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casting hands videoUrl to whichever app handles ACTION_VIEW for video. Any
                // exception while starting it is shown as a toast instead of propagating.
                if (castAvailable) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(EventoPlayerActivity.this, "Error al enviar cast", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(EventoPlayerActivity.this, "No disponible para cast", Toast.LENGTH_LONG).show();
                }
            }
        });

        cambiarRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleResizeMode();
            }
        });


        playerView.setPlayer(player);

        // Playback always starts with the first option, and errors walk forward from there.
        loadStream(serverOptions.get(0),0);
    }

    private void createFullscreenDialog() {

        // Pressing back in fullscreen first moves the player view back into the activity, then the
        // default handling dismisses the dialog.
        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (fullscreen)
                    exitFullscreen();
                super.onBackPressed();
            }
        };
    }

    private void enterFullscreen() {
        // Locks the screen to landscape, either direction by sensor, while fullscreen is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ViewGroup mContentView = (ViewGroup) playerView.getParent();
        // A view can have only one parent, so the player view is detached from its current
        // container before it is added to the dialog.
        mContentView.removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        fullscreen = true;
        fullscreenDialog.show();
    }

    private void exitFullscreen() {
        // FULL_SENSOR lets the screen rotate freely again after the landscape lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        ViewGroup mContentView = (ViewGroup) playerView.getParent();
        mContentView.removeView(playerView);
        // The player view goes back into main_media_frame, the layout container it leaves when
        // entering fullscreen.
        FrameLayout content = (FrameLayout) findViewById(R.id.main_media_frame);
        content.addView(playerView);
        fullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
    }

    private void setupFullscreenButton() {
        fullscreenIcon = controller.findViewById(R.id.exo_fullscreen_icon);
        fullscreenButton = controller.findViewById(R.id.exo_fullscreen_button);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
    }

    private void loadRewardedAd() {
        // The rewarded ad unit id comes from the stored value under key "4". The call to
        // listLiveResults sends "1" here, while onRewardedVideoAdClosed sends "0" when no reward
        // was given.
        rewardedVideoAd.loadAd(AppUtils.getStoredValue("4", this), new AdRequest.Builder().build());
        HomePlayerActivity.listLiveResults(this, "1");
    }

    //Loading stream from the network
    public void loadStream(final VideoItem item, final int index) {

        // The index is recorded before the request, so a failure in the error listener continues
        // from this option.
        currentServerIndex=index;
        String url = "https://node.example/e/ss_ListarLiveResult.php";

        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The reply is split on dashes: field 0 is decrypted into videoUrl, field 1
                // becomes streamToken, and field 3 equal to "0" turns casting off. For example, a
                // reply "A-B-C-0" gives videoUrl = decrypt(A), streamToken = "B" and castAvailable
                // = false, and field 2 is not read. The encrypted part must therefore contain no
                // dash.
                videoUrl= com.app.player.lts.util.AesCipher.decrypt("=%4~RX6q6~Se,rgX",response.split("-")[0]).getData();
                streamToken= response.split("-")[1];
                castAvailable = response.split("-")[3].equals("0") ? false : true;
                reproducir();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is handled like a playback failure. null is passed because
                // onPlayerError never reads its argument.
                onPlayerError(null);
            }
        }) {

            // Form fields of the POST: the stored "tk" preference (or "-" when none is stored),
            // the selected option's url as token_ch, and st fixed at "0".
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> data = new HashMap<>();

                data.put("tk", PreferenceManager.getDefaultSharedPreferences(EventoPlayerActivity.this).getString("tk", "-"));
                data.put("token_ch", serverOptions.get(index).getUrl());
                data.put("st", "0");

                return data;
            }
        };
        // The queue is created once and reused by every retry and manual switch, and onDestroy
        // stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    //When the player now of playback changes
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // The progress bar reflects only the buffering state: every other state hides it.
        if (playbackState == Player.STATE_BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Will keep app UI in sync with player's state.
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int playbackMode) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Fallback chain: with three options, a failure on index 2 raises the index to 3, which is
        // not below 3, so a toast is shown and nothing is retried.
        currentServerIndex++;
        if (currentServerIndex < serverOptions.size())
            loadStream(serverOptions.get(currentServerIndex),currentServerIndex);
        else
            Toast.makeText(this,"Intenta nuevamente",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Replaces content_frame with an InfoFragment that receives url_ref under the argument key
     * "url".
     */
    void loadReferenceFragment() {
        InfoFragment detailFragment = new InfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url_ref);
        detailFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, detailFragment);
        transaction.commit();
    }

    //Method to resize the frame
    public void toggleResizeMode() {
        resizeToggle = !resizeToggle;
        if (resizeToggle)
            playerView.setResizeMode(resizeModes[1]);
        else
            playerView.setResizeMode(resizeModes[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento_player);
        ActionBar actionbar = getSupportActionBar();
        // The action bar is hidden and the window is made fullscreen with the screen kept on for
        // the whole session.
        actionbar.hide();

        //cargar el ad
        MobileAds.initialize(this, AppUtils.getStoredValue("1", this));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is attached before loadRewardedAd runs, so onRewardedVideoAdLoaded can show
        // the ad as soon as it arrives.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        progressBar = findViewById(R.id.progress);
        optionText = findViewById(R.id.text_opc);
        setOptionsListener();
        try {
            // Reads the option list and the reference URL from the intent extras. An exception
            // while reading them is only printed.
            serverOptions = (ArrayList<VideoItem>) getIntent().getExtras().getSerializable("opciones");
            url_ref = getIntent().getExtras().getString("url_ref");
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadReferenceFragment();

        // The player is set up last, once the views, extras and fragment are ready.
        initPlayer();

    }

    @Override
    public void onDestroy() {
        // Releases the rewarded ad, the player and the request queue when the activity is
        // destroyed.
        rewardedVideoAd.destroy(this);
        if (player != null)
            player.release();
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses while the activity is in the background and resumes in onResume, and the
        // ad is paused and resumed along with it.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        rewardedVideoAd.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        rewardedVideoAd.resume(this);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded=true;
        Toast.makeText(this,"Muchas Gracias! \uD83D\uDE01",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the ad without earning the reward shows a disappointed toast and reports "0"
        // through listLiveResults.
        if (!rewarded) {
            Toast.makeText(this, "\uD83D\uDE1E Perdiste la opotunidad de apoyarnos \uD83D\uDE1E", Toast.LENGTH_LONG).show();
            HomePlayerActivity.listLiveResults(this,"0");
        }

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The rewarded ad is shown the moment it finishes loading, on top of the video.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }



    /**
     * Picks the source type by substring of videoUrl. ".mp4" is checked first and uses a
     * progressive extractor source, ".m3u8" or ".php" use HLS with chunkless preparation, and
     * anything else falls back to the progressive source. For example, ".../live.php?id=1" plays
     * as HLS, while a URL containing both ".mp4" and ".m3u8" plays as progressive.
     */
    public void reproducir() {

        dataSourceFactory = new DefaultDataSourceFactory(this, streamToken);
        extractorsFactory = new DefaultExtractorsFactory();
        Uri uri = Uri.parse(videoUrl);
        if (videoUrl.contains(".mp4")) {
            System.out.println("link no m3u8");
            mediaSource =
                    new ExtractorMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(uri);
        } else if (videoUrl.contains(".m3u8") || videoUrl.contains(".php")) {
            System.out.println("link m3u8");
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(uri);
        } else {
            System.out.println("link no m3u8");
            mediaSource =
                    new ExtractorMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(uri);
        }

        // Preparing with a new source replaces the previous one, so switching options restarts
        // playback from the new stream.
        player.prepare(mediaSource);
        playerView.requestFocus();
        player.setPlayWhenReady(true);


    }
}
