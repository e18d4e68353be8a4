/*
 * Shared steps for the drawer tests. select fires a drawer menu item and waits for the fragment it
 * puts in the content frame. awaitShown records the fragment shown before the wait, so only a
 * different instance of the requested type ends it. await and nextStarted poll through
 * Steps.idleUntil with a bound of 15000.
 */
package com.app.player.lts.drawer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.R;
import com.app.player.lts.Steps;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test steps of the drawer screens: a drawer item chosen, the fragment it shows. */
final class Home {
    private Home() {
    }

    /** Chooses a drawer item through the NavigationView's listener and returns the fragment it shows. */
    static <T extends Fragment> T select(FragmentActivity activity, int item, Class<T> type) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction with flags 0 runs the item's action the way a tap would.
        nav.getMenu().performIdentifierAction(item, 0);
        return awaitShown(activity, type);
    }

    /** Waits for a new fragment of that type in content_frame. */
    static <T extends Fragment> T awaitShown(FragmentActivity activity, Class<T> type) {
        // Because the fragment is captured before waiting, choosing the screen that is already
        // shown only passes if a new instance replaces it.
        Fragment before = Steps.shown(activity);
        assertTrue(type.getSimpleName() + " not shown", await(() -> type.isInstance(Steps.shown(activity)) && Steps.shown(activity) != before));
        return type.cast(Steps.shown(activity));
    }

    static boolean await(BooleanSupplier condition) {
        // The tests give Steps.awaitStarted the same bound of 15000.
        return Steps.idleUntil(condition, 15000);
    }

    /** The next screen the app starts, whatever it is (e.g. an ACTION_VIEW), or null. */
    static Intent nextStarted() {
        // A one-element array lets the lambda hand the intent back. The assignment inside the
        // condition keeps the intent that ended the wait, because getNextStartedActivity removes
        // each intent from the queue as it returns it. If nothing starts before the bound, null is
        // returned, since await's result is ignored.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
