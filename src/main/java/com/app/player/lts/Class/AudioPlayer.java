package com.app.player.lts.Class;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.n;
import com.a.a.o;
import com.a.a.p;
import com.a.a.u;
import com.app.player.lts.R;
import com.app.player.lts.util.AesCipher;
import com.app.player.lts.util.AppUtils;
import com.b.a.d.b.b_2;
import com.b.a.g_2;
import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.d.h_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.h.aa;
import com.google.android.exoplayer2.i;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.c.j;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.f;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.v;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Plays the single stream from the "url" extra and logs player errors to the server. It loads and
 * auto-shows a rewarded ad when the screen opens.
 */
public class AudioPlayer extends android.support.v7.app.e implements i.a_2, RewardedVideoAdListener {


    ProgressBar progressBar;
    private Handler handler;
    private g.a_2 dataSourceFactory;
    private h_2 extractorsFactory;
    private ae player;
    SharedPreferences preferences;
    private String streamUrl = "";
    private SimpleExoPlayerView playerView;
    private String channelId;
    private String channelType;
    private String urlEnding;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Only onRewarded sets this. It decides whether closing the ad shows the missed-support toast.
     */
    private boolean rewarded;
    TextView radioName;
    ImageView radioImage;

    private void loadRewardedAd() {

        rewardedVideoAd.loadAd(AppUtils.getStoredValue("4",this), new AdRequest.Builder().build());
    }


    @Override
    public void a(af timeline, Object manifest, int reason) {

    }

    @Override
    public void a(TrackGroupArray trackGroups, f trackSelections) {

    }

    @Override
    public void b(boolean isLoading) {

    }


    /**
     * On any player error, sends a log request with tp=3 and shows a dialog whose OK button closes
     * the player. The log result is only printed, so the dialog appears whether or not the log
     * succeeds.
     */
    @Override
    public void a(com.google.android.exoplayer2.h_2 error) {
        String token = FirebaseInstanceId.a().d();
        // The Firebase instance token is encrypted with the secretK resource before it goes into
        // the query string.
        String urlEncripted = AesCipher.encrypt(getString(R.string.secretK), token).getData();
        String ip = preferences.getString("IP", "no");
        o rQCita = com.a.a.a.o.a(this);
        // channelType stays null when the "ta" extra is absent, and string concatenation then
        // sends the literal text "null".
        String uRLGanador = getString(R.string.urlServer) + "log.php?ch=" + channelId + "&ches=" + channelType + "&tk=" + urlEncripted + "&tp=3";
        rQCita.a(new n(0, uRLGanador,

                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        System.out.println("llego respuesta");
                    }
                }, new p.a_2() {
            @Override
            public void a(u arg0) {
                System.out.println("no llego respuesta");

            }
        }));
        android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);
        builder.a("Error!");
        builder.b("Verifica tu conexi\u00f3n a internet.");
        builder.a("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }
        });
        android.support.v7.app.d alertDialog = builder.b();

        alertDialog.show();
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 2: buffering
        if (playbackState == 2)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void c(int repeatMode) {

    }

    @Override
    public void c(boolean shuffleModeEnabled) {

    }

    @Override
    public void d(int reason) {

    }

    @Override
    public void a(v playbackParameters) {

    }

    @Override
    public void k() {

    }

    public void lanzarVideo(j mediaSource, com.google.android.exoplayer2.source.l progresive) {
        // Registers this activity as listener before preparing, so buffering states from
        // preparation reach the progress bar. Exactly one argument is expected to be non-null, and
        // mediaSource wins if both are set.
        player.a(this);
        if (mediaSource != null)
            player.a(mediaSource);
        else
            player.a(progresive);
        playerView.requestFocus();
        // playWhenReady true makes playback start as soon as enough data is buffered.
        player.a(true);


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
        MobileAds.initialize(this, AppUtils.getStoredValue("4",this));
        rewardedVideoAd =
                MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewarded = false;
        // The rewarded ad is requested at start and shown on load, over the playing stream, which
        // keeps running.
        loadRewardedAd();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        handler = new Handler();
        com.google.android.exoplayer2.g.l bandwidthMeter = new com.google.android.exoplayer2.g.l();
        com.google.android.exoplayer2.trackselection.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.a_2.a_3(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        player = com.google.android.exoplayer2.j.a(this, trackSelector, new e_2());
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        playerView.setPlayer(player);

        // This data source gets its own bandwidth meter, separate from the one feeding the track
        // selector.
        com.google.android.exoplayer2.g.l bandwidthMeterA = new com.google.android.exoplayer2.g.l();
        dataSourceFactory = new com.google.android.exoplayer2.g.n(this,
                aa.a(this, "Exo2"), bandwidthMeterA);
        extractorsFactory = new c_2();
        // HLS streams end in .m3u8 or .m3u
        urlEnding = streamUrl.substring(streamUrl.length() - 2, streamUrl.length());
        urlEnding = urlEnding.toLowerCase();
        if (!urlEnding.equals("u8") && !urlEnding.equals("3u")) {

            lanzarVideo(null, new com.google.android.exoplayer2.source.j(Uri.parse(streamUrl), dataSourceFactory, extractorsFactory, handler, null));
        } else {
            lanzarVideo(new j(Uri.parse(streamUrl), dataSourceFactory, handler, null), null);
        }

        radioImage = (ImageView) findViewById(R.id.imgRadio);
        radioName = (TextView) findViewById(R.id.nombreRadio);

        String name = getIntent().getStringExtra("nombre");
        String imgUrl = getIntent().getStringExtra("img");

        radioName.setText(name);

        g_2.a(this).a(imgUrl).a(b_2.ALL).b().a(radioImage);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here. onPause leaves it running, so audio continues while
        // the activity is paused.
        player.i();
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
