package com.app.player.lts.Class;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.a.a.a.n;
import com.a.a.o;
import com.a.a.p;
import com.a.a.u;
import com.app.player.lts.R;

public class AcercaDeActivity extends android.support.v7.app.e {

    TextView versionView;

    /**
     * Fetches the policy address from the server's "politicaapp" endpoint and opens the response
     * body as a URI with ACTION_VIEW. If the request fails, nothing is shown to the user.
     */
    public void irpolitica(View view) {

        o rQCita = com.a.a.a.o.a(this);
        String uRLGanador = getString(R.string.urlServer) + "politicaapp";
        rQCita.a(new n(0, uRLGanador,

                new p.b<String>() {
                    @Override
                    public void a(String response) {


                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response)));
                    }
                }, new p.a_2() {
            @Override
            public void a(u arg0) {


            }
        }));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
        versionView = (TextView) findViewById(R.id.version);
        PackageInfo pInfo = null;
        // Looks up this app's own package. Any exception leaves the version label with its layout
        // text.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            String versionName = pInfo.versionName;
            versionView.setText("Versi\u00f3n: " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The up arrow enabled here is handled in onOptionsItemSelected by finishing.
        android.support.v7.app.a_2 ab = g();
        ab.a(true);
        ab.a(R.string.informacion);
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
