package com.app.player.lts.Class;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.player.lts.R;
import com.app.player.lts.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WebPlayerActivity extends AppCompatActivity implements RewardedVideoAdListener{
    ProgressBar progressBar;
    private RewardedVideoAd rewardedVideoAd;
    boolean rewarded;
    String videoUrl;
    boolean playerLaunched;
    String url;
    String host;
    ImageView castButton;
    WebView webView;
    private View decorView;

    private void loadRewardedAd() {
        rewardedVideoAd.loadAd(AppUtils.getStoredValue("4",this),
                new AdRequest.Builder().build());
        HomePlayerActivity.listLiveResults(this, "1");
    }
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobileAds.initialize(this,  AppUtils.getStoredValue("1",this));

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // we get here if the status bar is shown
                            showSystemUi();
                            // hide it again after three seconds
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideSystemUi();
                                }
                            }, 3000);
                        } else { // we get here if the status bar is hidden
                            hideSystemUi();

                        }
                    }
                });
        url = getIntent().getExtras().getString("url");
        progressBar = (ProgressBar) findViewById(R.id.pbweb);
        try {
            URL myUrl = new URL(url);
            host = myUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        castButton = (ImageView) findViewById(R.id.img_cast);
        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    try {
                       startActivity(new Intent(Intent.ACTION_VIEW)
                               .setDataAndType(Uri.parse(videoUrl), "video/mp4"));
                    }
                    catch (Exception e){
                        Toast.makeText(WebPlayerActivity.this, "Intenta nuevamente", Toast.LENGTH_LONG).show();
                    }
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient webViewClient = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                super.onPageFinished(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                System.out.println("intecrpto: " + request.getUrl());

                try {
                    URL myUrl = new URL(request.getUrl().toString());
                    String host = myUrl.getHost();
                    if(host.contains("openload.co") || host.contains("cloudflare.com") || host.contains("oloadcdn.net")){
                        System.out.println("carg\u00f3: " + request.getUrl());
                        if (request.getUrl().toString().endsWith("?mime=true")) {
                            videoUrl = request.getUrl().toString();
                            launchVideoPlayer();
                        }
                    }
                    else if(host.contains("rapidvideo.com") || host.contains("cloudflare.com") || host.contains("playercdn.net")){
                        if (request.getUrl().toString().endsWith(".mp4")) {
                            videoUrl = request.getUrl().toString();
                            launchVideoPlayer();
                        }
                    }
                    else if(host.contains("gamovideo.com") || host.contains("jwpcdn.com")){
                        if (request.getUrl().toString().endsWith(".mp4")) {
                            videoUrl = request.getUrl().toString();
                            launchVideoPlayer();
                        }
                    }
                    else if(host.contains("clipwatching.com") || host.contains("jwpcdn.com")){
                        if (request.getUrl().toString().endsWith(".mp4") ) {
                            videoUrl = request.getUrl().toString();
                            launchVideoPlayer();
                        }
                    }

                    else if(host.contains("streamango.com") || host.contains("cloudflare.com") || host.contains("fruithosted.net")){
                        if (request.getUrl().toString().endsWith(".mp4")) {
                            videoUrl = request.getUrl().toString();
                            launchVideoPlayer();
                        }
                    }
                    else if(host.contains("poseidonhd") || host.contains("bowercdn.net") || host.contains("jwplatform.com") || host.contains("amazonaws.com")){
                        if (request.getUrl().toString().contains("/cdproxy/")) {
                            videoUrl = request.getUrl().toString();
                            launchVideoPlayer();
                        }
                    }
                    else if(host.contains("superevent") || host.contains("ltsbest")){
                        if (request.getUrl().toString().contains("/playlist")) {
                            videoUrl = request.getUrl().toString();
                            launchVideoPlayer();
                        }
                    }

                    else if (!host.contains(WebPlayerActivity.this.host) && !host.contains("drive.google.com") && !host.contains("drive.amazonws.com")) {
                        System.out.println("entro al else: " + request.getUrl().toString());
                        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                    }
                }
                catch(Exception e){
                    System.out.println("Excepci\u00f3n: " + e.getMessage());
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                System.out.println("url por cargar: " + request.getUrl());
                try {
                    URL myUrl = new URL(request.getUrl().toString());
                    if (myUrl.getHost().contains(host) || request.getUrl().toString().contains("drive.google.com") || request.getUrl().toString().contains("drive.amazonws.com") || request.getUrl().toString().contains("openload.co") || request.getUrl().toString().contains("fruithosted.net")) {
                        System.out.println("petici\u00f3n: " + request.getUrl().toString());
                        webView.loadUrl(request.getUrl().toString());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
                :
                        new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                                try {
                                    URL myUrl = new URL(url);
                                    String host = myUrl.getHost();
                                    if(host.contains("openload.co") || host.contains("cloudflare.com") || host.contains("oloadcdn.net")){
                                        System.out.println("carg\u00f3: " + url);
                                        if (url.endsWith("?mime=true")) {
                                            videoUrl = url;
                                            launchVideoPlayer();
                                        }
                                    }
                                    else if(host.contains("rapidvideo.com") || host.contains("cloudflare.com") || host.contains("playercdn.net")){
                                        if (url.endsWith(".mp4")) {
                                            videoUrl = url;
                                            launchVideoPlayer();
                                        }
                                    }
                                    else if(host.contains("gamovideo.com") || host.contains("jwpcdn.com")){
                                        if (url.endsWith(".mp4")) {
                                            videoUrl = url;
                                            launchVideoPlayer();
                                        }
                                    }
                                    else if(host.contains("clipwatching.com") || host.contains("jwpcdn.com")){
                                        if (url.endsWith(".mp4")) {
                                            videoUrl = url;
                                            launchVideoPlayer();
                                        }
                                    }

                                    else if(host.contains("streamango.com") || host.contains("cloudflare.com") || host.contains("fruithosted.net")){
                                        if (url.endsWith(".mp4")) {
                                            videoUrl = url;
                                            launchVideoPlayer();
                                        }
                                    }
                                    else if(host.contains("poseidonhd") || host.contains("bowercdn.net") || host.contains("jwplatform.com") || host.contains("amazonaws.com")){
                                        if (url.contains("/cdproxy/")) {
                                            videoUrl = url;
                                            launchVideoPlayer();
                                        }
                                    }
                                    else if(host.contains("superevent") || host.contains("ltsbest")){
                                        if (url.contains("/playlist")) {
                                            videoUrl = url;
                                            launchVideoPlayer();
                                        }
                                    }

                                    else if (!host.contains(WebPlayerActivity.this.host) && !host.contains("drive.google.com") && !host.contains("drive.amazonws.com")) {
                                        System.out.println("entro al else: " + url);
                                        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                                    }

                                }
                                catch(Exception e){
                                    System.out.println("Excepci\u00f3n: " + e.getMessage());
                                }
                                return super.shouldInterceptRequest(view, url);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                System.out.println("url por cargar: " + url);
                                try {
                                    URL myUrl = new URL(url);
                                    if (myUrl.getHost().contains(host)  || url.contains("drive.google.com") || url.contains("drive.amazonws.com")|| url.contains("fruithosted.net")) {
                                        System.out.println("petici\u00f3n: " + url);
                                        webView.loadUrl(url);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        };
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setPluginState( WebSettings.PluginState.ON);
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 8.1.0; Redmi 5 Build/OPM1.171019.026; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/73.0.3683.90 Mobile Safari/537.36");
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        webView.loadUrl(url);
    }
    @Override
    public void onDestroy() {
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedVideoAd.resume(this);
        super.onResume();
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
        if(!rewarded) {
            HomePlayerActivity.listLiveResults(this, "0");
            Toast.makeText(this, "\ud83d\ude1e Perdiste la opotunidad de apoyarnos \ud83d\ude1e",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
        Toast.makeText(this, "Muchas Gracias! \ud83d\ude01",
                Toast.LENGTH_LONG).show();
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideSystemUi();
    }
    void launchVideoPlayer(){
    if(!videoUrl.isEmpty() && !playerLaunched) {
        playerLaunched = true;
        System.out.println("URL MP4: " + videoUrl);
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                castButton.setVisibility(View.VISIBLE);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.parse(videoUrl), "video/mp4"));
                }
                catch (Exception e){

                }
            }
        });
    }
}
}
