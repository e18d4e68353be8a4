/*
 * Shows an about screen with the installed version name and a way to open a policy page. onCreate
 * fills the version label from the package manager and turns on the action bar's up arrow.
 * onOptionsItemSelected answers that arrow by finishing the activity. irpolitica is a click
 * handler taking a View: it asks the server for the policy address and opens whatever string comes
 * back with a view intent.
 */
package com.app.player.lts.Class;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;

public class AcercaDeActivity extends AppCompatActivity {

    TextView versionView;

    public void irpolitica(View view) {

        // Each tap builds a new request queue. The response body is used unchanged as the address
        // to open, so the server has to return a bare URI string.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.urlServer) + "politicaapp";
        queue.add(new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response)));
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, so a tap that cannot reach the server does nothing visible.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
        versionView = (TextView) findViewById(R.id.version);
        PackageInfo pInfo = null;
        // If this throws before setText, the label keeps its layout text; the stack trace is
        // printed and the screen still loads.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            String versionName = pInfo.versionName;
            versionView.setText("Versi\u00f3n: " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getSupportActionBar is used without a null check, so the activity's theme has to provide
        // an action bar.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.informacion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
