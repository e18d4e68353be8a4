package com.app.player.lts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Test steps: the main looper run until something happens, started screens, and calls to the backend stand-in. */
public final class Steps {
    private Steps() {
    }

    /** Runs the main looper (Volley, Glide and the stand-ins answer there) until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    /** Waits for the app to start a screen of the given class, skipping any other, and returns its intent. */
    public static Intent awaitStarted(Class<?> screen, long millis) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, millis);
        return found[0];
    }

    /** The device id the host gives the app (Robolectric has none): the app sends it as "did". */
    public static void deviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** A control call of the backend stand-in, e.g. "down?host=srv.mediabackend.example"; returns its body. */
    public static String backend(String call) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://backend.example/__test/" + call).openConnection();
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError("backend stand-in: " + call, e);
        }
    }
}
