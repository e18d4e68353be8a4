/*
 * Plays one radio or audio stream passed in the launching intent and shows its name and image,
 * with a banner ad and a rewarded video that loads and shows itself at start. onCreate reads the
 * extras, picks an HLS or a progressive media source from the end of the stream path, and hands it
 * to lanzarVideo. lanzarVideo attaches this activity as the player listener and starts playback.
 * Player state changes toggle a buffering spinner, and a player error logs the failure to the
 * server, then shows a dialog that finishes the activity.
 */
package com.app.player.lts.Class;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.player.lts.R;
import com.app.player.lts.util.AesCipher;
import com.app.player.lts.util.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;

public class AudioPlayer extends AppCompatActivity implements Player.EventListener, RewardedVideoAdListener {


    ProgressBar progressBar;
    /**
     * Passed to both media sources as their event handler; it is created on the main thread in
     * onCreate.
     */
    private Handler handler;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private SimpleExoPlayer player;
    SharedPreferences preferences;
    /**
     * The "url" extra must be present and its path at least two characters long, or onCreate
     * throws while reading the ending.
     */
    private String streamUrl = "";
    private SimpleExoPlayerView playerView;
    private String channelId;
    /**
     * Set only when the "ta" extra is present. Otherwise it stays null, and string concatenation
     * sends the text "null" as ches in the error log.
     */
    private String channelType;
    private String urlEnding;
    /**
     * Created lazily on the first player error and stopped in onDestroy only if it exists.
     */
    private RequestQueue requestQueue;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Cleared in onCreate and set by onRewarded; onRewardedVideoAdClosed reads it to decide
     * whether to show the missed-chance toast.
     */
    private boolean rewarded;
    TextView radioName;
    ImageView radioImage;

    private void loadRewardedAd() {

        // The ad unit id is the value stored under key "4". The loaded ad shows itself from
        // onRewardedVideoAdLoaded.
        rewardedVideoAd.loadAd(AppUtils.getStoredValue("4",this), new AdRequest.Builder().build());
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The Firebase token is encrypted with the secret string resource and URL-encoded before
        // it goes into the query string.
        String token = FirebaseInstanceId.getInstance().getToken();
        String encryptedToken = AesCipher.encrypt(getString(R.string.secretK), token).getData();
        String ip = preferences.getString("IP", "no");
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        // The query carries the channel id, the channel type, the encoded token and a fixed tp
        // value. The request's outcome only prints a line and does not change the dialog below.
        String logUrl = getString(R.string.urlServer) + "log.php?ch=" + channelId + "&ches=" + channelType + "&tk=" + Uri.encode(encryptedToken) + "&tp=3";
        requestQueue.add(new StringRequest(Request.Method.GET, logUrl,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("llego respuesta");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("no llego respuesta");

            }
        }));
        // The dialog's only button dismisses it and finishes the activity, so any playback error
        // ends this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!");
        builder.setMessage("Verifica tu conexi\u00f3n a internet.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner is visible only while buffering; every other state hides it.
        if (playbackState == Player.STATE_BUFFERING)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * A non-null HLS source wins; otherwise the progressive source is prepared. The listener is
     * added before prepare so the first state changes already reach onPlayerStateChanged.
     */
    public void lanzarVideo(HlsMediaSource mediaSource, MediaSource progressiveSource) {
        player.addListener(this);
        if (mediaSource != null)
            player.prepare(mediaSource);
        else
            player.prepare(progressiveSource);
        playerView.requestFocus();
        player.setPlayWhenReady(true);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_radio);


        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressBar = (ProgressBar) findViewById(R.id.dialog);
        channelId = getIntent().getStringExtra("id");
        if (getIntent().getStringExtra("ta") != null)
            channelType = getIntent().getStringExtra("ta");

        streamUrl = getIntent().getStringExtra("url");
        System.out.println("LA URI ES;: " + streamUrl);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Mobile ads are initialized with the value under key "4", the same key later used as the
        // rewarded ad unit id.
        MobileAds.initialize(this, AppUtils.getStoredValue("4",this));
        rewardedVideoAd =
                MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // The flag is cleared before the load so the closing toast reflects only this screen's ad.
        rewarded = false;
        loadRewardedAd();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        handler = new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // Track selection adapts using one bandwidth meter; the data source factory below gets a
        // separate meter.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        playerView.setPlayer(player);

        DefaultBandwidthMeter dataSourceBandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "Exo2"), dataSourceBandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();
        // HLS streams end in .m3u8 or .m3u; the path is read without any query string.
        String streamPath = Uri.parse(streamUrl).getPath();
        // Example: a path ending "/live/index.m3u8" gives "u8" and one ending ".m3u" gives "3u",
        // both played as HLS; "/stream.mp3" gives "p3" and goes to the extractor source.
        // Lowercasing makes ".M3U8" match too.
        urlEnding = streamPath.substring(streamPath.length() - 2, streamPath.length());
        urlEnding = urlEnding.toLowerCase();
        if (!urlEnding.equals("u8") && !urlEnding.equals("3u")) {

            lanzarVideo(null, new ExtractorMediaSource(Uri.parse(streamUrl), dataSourceFactory, extractorsFactory, handler, null));
        } else {
            lanzarVideo(new HlsMediaSource(Uri.parse(streamUrl), dataSourceFactory, handler, null), null);
        }

        radioImage = (ImageView) findViewById(R.id.imgRadio);
        radioName = (TextView) findViewById(R.id.nombreRadio);

        String name = getIntent().getStringExtra("nombre");
        String imgUrl = getIntent().getStringExtra("img");

        radioName.setText(name);

        // Glide caches the image on disk in all forms and scales it to fit the view.
        Glide.with(this).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(radioImage);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player stops playback and frees its resources; the rewarded ad instance is
        // destroyed with this activity as context.
        player.release();
        rewardedVideoAd.destroy(this);
        if (requestQueue != null)
            requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Closing without an onRewarded call shows the missed-chance toast; after a reward it
        // stays silent.
        if (!rewarded)
            Toast.makeText(this, "\uD83D\uDE1E Perdiste la opotunidad de apoyarnos \uD83D\uDE1E", Toast.LENGTH_LONG).show();


    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
        Toast.makeText(this, "Muchas Gracias! \uD83D\uDE01", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
