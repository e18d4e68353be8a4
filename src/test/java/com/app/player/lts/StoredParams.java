/*
 * Posts the device id "test" to the backend's params endpoint, splits the reply on "#" and saves
 * each piece in the default shared preferences under "1", "2" and so on, in reply order. Any
 * failure along the way becomes an AssertionError, which fails the test that called load.
 */
package com.app.player.lts;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stores the backend's params under "1".."5" as the launcher does, for screens started on their own. */
final class StoredParams {
    private StoredParams() {
    }

    static void load() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/paramlts1-0.php").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("did=test".getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            // A reply "a#b#c" gives three values stored as "1"="a", "2"="b" and "3"="c".
            // String.split drops trailing empty pieces, so "a#b#" stores only "1" and "2".
            String[] values = body.toString("UTF-8").split("#");
            android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
            for (int i = 0; i < values.length; i++) {
                editor.putString(String.valueOf(i + 1), values[i]);
            }
            // commit writes synchronously, so the values can be read as soon as load returns.
            editor.commit();
        } catch (Exception e) {
            throw new AssertionError("params", e);
        }
    }
}
