/*
 * check fills newVersion, updateInfo and apkUrl from the server reply. The getters and
 * isUpdateAvailable are only meaningful inside or after the onChecked callback; before that they
 * return null or false. startUpdate hands a url to whatever app handles ACTION_VIEW.
 */
package com.app.player.lts.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;

/**
 * Asks the server for the latest version: GET urlServer + "version", reply
 * "<version>#<info>#<apk url>". An update is available when that version differs from
 * version_app; a reply of another shape leaves none available.
 */
public class UpdateChecker {

    private Context context;
    private String newVersion;
    private String updateInfo;
    private String apkUrl;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * The request runs on Volley's network thread; onChecked then runs on the main thread. On a
     * failed request onChecked is not run.
     */
    public void check(final Runnable onChecked) {
        StringRequest request = new StringRequest(Request.Method.GET, context.getString(R.string.urlServer) + "version",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimmed first so a trailing newline does not end up in the apk url. E.g.
                        // 2.1#Fixes#U gives three parts, while 2.1#Fixes gives two and leaves the
                        // fields unchanged.
                        String[] reply = response.trim().split("#");
                        if (reply.length == 3) {
                            newVersion = reply[0];
                            updateInfo = reply[1];
                            apkUrl = reply[2];
                        }
                        // Runs whatever the reply's shape, so the callback must check
                        // isUpdateAvailable rather than assume there is new data.
                        onChecked.run();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        Volley.newRequestQueue(context).add(request);
    }

    public boolean isUpdateAvailable() {
        // A plain string comparison: a server 2.1 against a current 2.0 counts as an update, and
        // so would an older server version. A null, left when no valid reply came, never does.
        return newVersion != null && !newVersion.equals(getCurrentVersion());
    }

    public String getCurrentVersion() {
        return context.getString(R.string.version_app);
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Opens the apk with ACTION_VIEW: the given url, or the server's when null.
     */
    public void startUpdate(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url != null ? url : apkUrl)));
    }
}
