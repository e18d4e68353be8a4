/*
 * Shows a web page whose address comes from the "url" fragment argument. onCreateView reads the
 * argument and shows an error toast if that fails. onViewCreated enables JavaScript and installs a
 * client that keeps link navigation inside this WebView and hides the progress bar when a page
 * finishes. It then loads the address, or shows the toast again when it is null.
 */
package com.app.player.lts.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.player.lts.R;

public class InfoFragment extends Fragment {

    WebView webView;
    String url;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{
            // Missing arguments throw here and are caught, leaving url null. In that case
            // onViewCreated shows a second toast.
            url = this.getArguments().getString("url");
        }catch (Exception e){

            Toast.makeText(getContext(), "Error, intenta nuevamente.", Toast.LENGTH_LONG).show();
        }
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Información");

        webView = view.findViewById(R.id.webv);
        progressBar = view.findViewById(R.id.progress);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        WebViewClient webViewClient;
        // WebResourceRequest exists from Lollipop, so the request-based override is defined only
        // on that branch. Both branches hide progress the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            webViewClient = new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The bar is hidden after the first finished page and is never shown again for
                    // later navigations.
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // Loading the link into this same WebView and returning true marks the
                    // navigation as handled here.
                    webView.loadUrl(request.getUrl().toString());
                    return true;
                }
            };
        } else {
            webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webView.loadUrl(url);
                    return true;
                }
            };
        }

        webView.setWebViewClient(webViewClient);

        System.out.println("url a cargar: " +url);
        // A null url skips loading and shows the error toast instead.
        if (url != null) {
            webView.loadUrl(url);
        }else {
            Toast.makeText(getContext(), "Error, intenta nuevamente.", Toast.LENGTH_LONG).show();
        }
    }
}
