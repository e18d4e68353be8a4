package com.app.player.lts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts.fragment.LiveFragment;
import com.app.player.lts_player.Other.NewS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the live TV tests: the app started as a user does, and the live screen's lists. */
final class LiveScreens {
    private LiveScreens() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Steps.idleUntil with the looper clock moving, for the screens' delayed posts (LiveFragment's loading texts). */
    static boolean run(BooleanSupplier condition, long millis) {
        return Steps.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, millis);
    }

    /** What the backend stand-in recorded for that path. */
    static org.json.JSONArray requests(String path) {
        try {
            return new org.json.JSONArray(Steps.backend("requests?path=" + path));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static Fragment content(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The launcher NewS (params stored) to HomePlayerActivity, policy accepted before, its browser page shown. */
    static HomePlayerActivity home() {
        prefs().edit().putString("POLITICA", "si").commit();
        Robolectric.buildActivity(NewS.class).setup();
        android.content.Intent intent = Steps.awaitStarted(HomePlayerActivity.class, 15000);
        assertNotNull("NewS did not open HomePlayerActivity", intent);
        HomePlayerActivity home = Robolectric.buildActivity(HomePlayerActivity.class, intent).setup().get();
        assertTrue("browser page", run(() -> content(home) instanceof InfoFragment, 15000));
        return home;
    }

    /** The drawer's "TV en vivo" item, then the channels loaded into tabs. */
    static LiveFragment openLive(HomePlayerActivity home) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_live, 0);
        assertTrue("live screen", run(() -> content(home) instanceof LiveFragment, 5000));
        LiveFragment live = (LiveFragment) content(home);
        run(() -> LiveFragment.getPagerAdapter() != null && LiveFragment.getPagerAdapter().getCount() > 0
                || live.getView().findViewById(R.id.layout_sad).getVisibility() == View.VISIBLE, 20000);
        return live;
    }

    /** The channel list of a tab, once it shows rows (or the limit passes). */
    static RecyclerView tabList(LiveFragment live, int tab) {
        android.support.v4.view.ViewPager pager = live.getView().findViewById(R.id.wpager);
        pager.setCurrentItem(tab, false);
        Fragment page = LiveFragment.getPagerAdapter().getItem(tab);
        run(() -> page.getView() != null, 5000);
        View view = page.getView();
        RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) view.findViewById(R.id.recycler_canal);
        run(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount(), 5000);
        return list;
    }

    /** Clicks the channel's name in the list, as a user taps it. */
    static void click(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.nombre_canal);
            if (title.getText().toString().equals(name)) {
                title.performClick();
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }
}
