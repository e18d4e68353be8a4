/*
 * Shows a donations page in a WebView whose address is not built into the app but fetched at
 * startup as plain text with a Volley GET, and the response body is then loaded as the page URL. A
 * progress bar stays visible from creation until the WebView reports a finished page or the fetch
 * fails, in which case a toast asks the user to try again. The action bar's up arrow closes the
 * activity.
 */
package com.app.player.lts.Class;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;

public class DonacionesActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donaciones);
        progressBar = (ProgressBar) findViewById(R.id.p);
        progressBar.setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.donaciones);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The custom client keeps link navigation inside this WebView and hides the progress bar
        // once a page has finished loading.
        webView.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true makes every clicked link open in this
                // same WebView rather than being handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest webRequest = new StringRequest(Request.Method.GET, "https://pastebin.com/raw/0zq1TAku",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The whole response body is used as the URL, so the text served must be
                        // exactly one address with nothing around it.
                        webView.loadUrl(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Error");
                // On failure no page is ever loaded, so onPageFinished never runs and the bar has
                // to be hidden here.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(DonacionesActivity.this, "Ocurrió un error, intenta de nuevo", Toast.LENGTH_LONG).show();
            }
        });

        queue.add(webRequest);




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled on the action bar in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
