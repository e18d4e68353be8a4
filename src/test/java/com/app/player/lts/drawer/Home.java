package com.app.player.lts.drawer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.R;
import com.app.player.lts.Steps;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts_player.Other.NewS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test steps of the drawer screens: the app started from NewS to HomePlayerActivity, a drawer item chosen. */
final class Home {
    private Home() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher NewS (which stores the params) up to the HomePlayerActivity it starts; returns that intent. */
    static Intent launch() {
        Robolectric.buildActivity(NewS.class).setup();
        Intent home = Steps.awaitStarted(HomePlayerActivity.class, 20000);
        assertNotNull("NewS did not open HomePlayerActivity", home);
        return home;
    }

    /** HomePlayerActivity as NewS starts it (policy accepted earlier), once its start page shows. */
    static HomePlayerActivity open() {
        Intent home = launch();
        prefs().edit().putString("POLITICA", "si").commit();
        HomePlayerActivity activity = Robolectric.buildActivity(HomePlayerActivity.class, home).setup().get();
        assertTrue(await(() -> shown(activity) instanceof InfoFragment && prefs().getString("tk", null) != null));
        return activity;
    }

    /** Chooses a drawer item through the NavigationView's listener and returns the fragment it shows. */
    static <T extends Fragment> T select(FragmentActivity activity, int item, Class<T> type) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return awaitShown(activity, type);
    }

    /** Waits for a new fragment of that type in content_frame. */
    static <T extends Fragment> T awaitShown(FragmentActivity activity, Class<T> type) {
        Fragment before = shown(activity);
        assertTrue(type.getSimpleName() + " not shown", await(() -> type.isInstance(shown(activity)) && shown(activity) != before));
        return type.cast(shown(activity));
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Steps.idleUntil with the main looper's clock moved on as real time passes, so the screens' postDelayed steps
     * (VodFragment's and SeriesVodFragment's loading texts) run too.
     */
    static boolean await(BooleanSupplier condition) {
        return Steps.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 15000);
    }

    /** The next screen the app starts, whatever it is (e.g. an ACTION_VIEW), or null. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
