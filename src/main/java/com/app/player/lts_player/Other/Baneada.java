/*
 * Shows the page whose address arrives in the "url" intent extra, with JavaScript enabled. A
 * progress bar is hidden once a page finishes loading. NewS opens this screen when its first
 * request answers with a "0," prefix.
 */
package com.app.player.lts_player.Other;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.player.lts.R;

public class Baneada extends AppCompatActivity {
    WebView webView;
    String url;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baneada);
        getSupportActionBar().hide();
        progressBar=(ProgressBar)findViewById(R.id.pb);
        progressBar.setVisibility(View.VISIBLE);
        url=this.getIntent().getStringExtra("url");
        webView=(WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Keeps navigation inside this WebView by loading each requested URL itself and returning
        // true. The progress bar is only ever hidden here, never shown again for later pages.
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                         progressBar.setVisibility(View.INVISIBLE);
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         view.loadUrl(url);
                                         return true;
                                     }
                                 });
        System.out.println("la url es: "+url);
        // A missing extra leaves url null, and this call throws. An empty string leaves the view
        // blank with the progress bar still visible.
        if(!url.isEmpty()) {
            System.out.println("entro al if");
            webView.loadUrl(url);
        }
    }
}
