/*
 * Helpers shared by the tests: a polling loop over the main looper, waiting for a started screen,
 * setting the device id, reading preferences, launching NewS and HomePlayerActivity, and HTTP
 * control calls to the test backend under /__test/. idleUntil is the single loop the other waits
 * build on, and everything runs on the test thread.
 */
package com.app.player.lts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts_player.Other.NewS;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test steps: the main looper run until something happens, started screens, and calls to the backend stand-in. */
public final class Steps {
    private Steps() {
    }

    /**
     * Runs the main looper (Volley, Glide and the stand-ins answer there), its clock moved on as real time passes so
     * that the screens' delayed posts run too, until the condition holds.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + millis;
        do {
            // Advances the looper clock 20 ms and runs whatever is due, so delayed posts fire
            // while polling goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after each step, so a condition that is already true still gets one step
            // first; false is returned only after the deadline.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to deliver their results to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and goes on polling until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static void idleFor(long millis) {
        // The condition is never true, so this always runs to the deadline: 500 ms gives about 500
        // ms of wall time and, at 20 ms per pass, up to about as much looper time.
        idleUntil(() -> false, millis);
    }

    /** Waits for the app to start a screen of the given class, skipping any other, and returns its intent. */
    public static Intent awaitStarted(Class<?> screen, long millis) {
        // A one-element array lets the lambda hand back the matching intent.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Drains the queue: non-matching intents are consumed, so a skipped start cannot be
            // awaited later.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, millis);
        // Null when the timeout passes without a match.
        return found[0];
    }

    /** The device id the host gives the app (Robolectric has none): the app sends it as "did". */
    public static void deviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static Fragment shown(FragmentActivity screen) {
        // The fragment currently placed in content_frame.
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The launcher NewS (which stores the params) up to the HomePlayerActivity it starts; returns that intent. */
    public static Intent launch() {
        // Only NewS's side effects are needed; HomePlayerActivity is built later from the intent
        // it starts, with 20 seconds allowed.
        Robolectric.buildActivity(NewS.class).setup();
        Intent home = awaitStarted(HomePlayerActivity.class, 20000);
        assertNotNull("NewS did not open HomePlayerActivity", home);
        return home;
    }

    /** HomePlayerActivity as NewS starts it (policy accepted earlier), once its browser page shows and its token is kept. */
    public static HomePlayerActivity home() {
        Intent intent = launch();
        // commit writes synchronously, so the policy counts as accepted before the home screen is
        // built.
        prefs().edit().putString("POLITICA", "si").commit();
        // A new HomePlayerActivity built from the captured intent; launch only recorded the start.
        HomePlayerActivity home = Robolectric.buildActivity(HomePlayerActivity.class, intent).setup().get();
        // Ready once InfoFragment fills content_frame and a "tk" token is stored.
        assertTrue("browser page", idleUntil(() -> shown(home) instanceof InfoFragment && prefs().getString("tk", null) != null, 15000));
        return home;
    }

    /** What the backend stand-in recorded for that path. */
    public static JSONArray requests(String path) {
        try {
            return new JSONArray(backend("requests?path=" + path));
        } catch (JSONException e) {
            // A reply that is not a JSON array fails the test.
            throw new AssertionError(e);
        }
    }

    /** Replaces an entry of the backend stand-in's data (e.g. "msg") by that JSON until the next reset. */
    public static void set(String key, String json) {
        try {
            // The JSON is URL-encoded because it holds quotes, brackets and commas.
            backend("set?key=" + key + "&value=" + java.net.URLEncoder.encode(json, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** A control call of the backend stand-in, e.g. "down?host=srv.mediabackend.example"; returns its body. */
    public static String backend(String call) {
        try {
            // Every control call is a POST to /__test/ on the backend host, whatever the call.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://backend.example/__test/" + call).openConnection();
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is read and decoded as UTF-8.
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error status thrown from getInputStream, becomes an
            // AssertionError naming the call.
            throw new AssertionError("backend stand-in: " + call, e);
        }
    }
}
