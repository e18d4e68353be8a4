/*
 * Shows a web page titled "Restringido", with JavaScript enabled and a progress bar that hides
 * once the page finishes. The address comes from the "url" extra. Any exception during setup, such
 * as missing extras, shows an error toast and leaves the page unloaded.
 */
package com.app.player.lts.Class;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.player.lts.R;

public class BanPublicidadActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    String url, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ban_publicidad);
        try {
            url = getIntent().getExtras().getString("url");
            token = getIntent().getExtras().getString("tk");
            System.out.println("llega intent: " + url);

            setTitle("Restringido");
            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            progressBar = (ProgressBar) findViewById(R.id.pb);
            // Setting a WebViewClient keeps link navigation inside this WebView rather than an
            // external browser. The bar hides on the first finished page and is not shown again.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.INVISIBLE);
                    super.onPageFinished(view, url);
                }
            });

            webView.loadUrl(url);
        } catch (Exception e) {
            Toast.makeText(this, "Ocurri\u00f3 un error, intenta nuevamente", Toast.LENGTH_LONG).show();
        }


    }


}
