/*
 * Shared helpers for the live TV tests: openLive reaches LiveFragment through the drawer, tabList
 * selects a pager tab and returns its channel RecyclerView, and names and click read and tap rows
 * by their nombre_canal text. Every wait goes through Steps.idleUntil, so a helper returns once
 * the UI settles or the limit passes, and callers assert on what they get back.
 */
package com.app.player.lts;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.fragment.LiveFragment;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the live TV tests: the live screen and its lists. */
final class LiveScreens {
    private LiveScreens() {
    }

    /** The drawer's "TV en vivo" item, then the channels loaded into tabs. */
    static LiveFragment openLive(HomePlayerActivity home) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_live, 0);
        assertTrue("live screen", Steps.idleUntil(() -> Steps.shown(home) instanceof LiveFragment, 5000));
        LiveFragment live = (LiveFragment) Steps.shown(home);
        // Loading ends either with tabs in the static pager adapter or with the sad layout
        // visible; the result is not asserted, so failover tests can check which outcome happened.
        Steps.idleUntil(() -> LiveFragment.getPagerAdapter() != null && LiveFragment.getPagerAdapter().getCount() > 0
                || live.getView().findViewById(R.id.layout_sad).getVisibility() == View.VISIBLE, 20000);
        return live;
    }

    /** The channel list of a tab, once it shows rows (or the limit passes). */
    static RecyclerView tabList(LiveFragment live, int tab) {
        android.support.v4.view.ViewPager pager = live.getView().findViewById(R.id.wpager);
        // Switching without smooth scroll creates the page at once instead of after an animation.
        pager.setCurrentItem(tab, false);
        Fragment page = LiveFragment.getPagerAdapter().getItem(tab);
        Steps.idleUntil(() -> page.getView() != null, 5000);
        View view = page.getView();
        // A tab page is either a bare RecyclerView or a layout holding recycler_canal; both forms
        // are handled.
        RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) view.findViewById(R.id.recycler_canal);
        // Rows are bound after the adapter is set; the wait ends when the child count equals the
        // item count.
        Steps.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount(), 5000);
        return list;
    }

    /** The channel names a list shows. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nombre_canal)).getText().toString());
        }
        return names;
    }

    /** Clicks the channel's name in the list, as a user taps it. */
    static void click(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.nombre_canal);
            // The match is exact and case-sensitive, and the first matching row is clicked.
            if (title.getText().toString().equals(name)) {
                title.performClick();
                return;
            }
        }
        // A missing row fails the test with the channel name.
        throw new AssertionError("no channel " + name);
    }
}
