/*
 * Checks the notification switches on the drawer's fragment and on the Notificaciones activity.
 * Each switch subscribes or unsubscribes one messaging topic and stores its state as an int of 1
 * or 0 in the preferences. A new screen shows each switch from that stored state. topics is the
 * set of subscribed topics read after each click, and setUp clears it so every test starts with
 * none.
 */
package com.app.player.lts.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.Class.Notificaciones;
import com.app.player.lts.R;
import com.app.player.lts.Steps;
import com.app.player.lts.fragment.NotificationsFragment;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** The notification switches, one messaging topic each. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    Set<String> topics = FirebaseMessaging.getInstance().getTopics();

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("d10a0b1c2d3e4f50");
        topics.clear();
    }

    @Test
    public void drawerSwitchesShowAndChangeTheSubscribedTopics() {
        HomePlayerActivity home = Steps.home();
        NotificationsFragment screen = Home.select(home, R.id.nav_notificaciones, NotificationsFragment.class);
        Switch eventos = screen.getView().findViewById(R.id.sweventos);
        // On the drawer fragment, eventos and series start on, while the activity shows series off
        // when nothing is stored.
        assertTrue(eventos.isChecked() && ((Switch) screen.getView().findViewById(R.id.swseries)).isChecked());
        eventos.performClick();
        // The default of 1 means a missing key cannot pass; only an explicitly stored 0 ends the
        // wait.
        assertTrue(Home.await(() -> !topics.contains("eventos") && Steps.prefs().getInt("noteventos", 1) == 0));
        assertTrue(topics.contains("series"));

        // Choosing the item again builds a new fragment that reads the stored states: eventos
        // stays off and peliculas stays on.
        screen = Home.select(home, R.id.nav_notificaciones, NotificationsFragment.class);
        assertFalse(((Switch) screen.getView().findViewById(R.id.sweventos)).isChecked());
        assertTrue(((Switch) screen.getView().findViewById(R.id.swpeliculas)).isChecked());
    }

    @Test
    public void eachSwitchSubscribesItsTopicAndKeepsItsState() {
        Activity screen = Robolectric.buildActivity(Notificaciones.class).setup().get();
        Switch series = screen.findViewById(R.id.swseries);
        assertFalse(series.isChecked());
        series.performClick();
        // The default of 0 means only an explicitly stored 1 passes.
        assertTrue(Home.await(() -> topics.contains("series") && Steps.prefs().getInt("notseries", 0) == 1));
        // A single topic shows the click subscribed series and nothing else.
        assertEquals(1, topics.size());

        // A new activity reads the stored 1, so series starts checked and eventos stays off.
        screen = Robolectric.buildActivity(Notificaciones.class).setup().get();
        series = screen.findViewById(R.id.swseries);
        assertTrue(series.isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.sweventos)).isChecked());
        assertEquals(1, topics.size());
        series.performClick();
        // Turning series off again removes its topic and stores 0.
        assertTrue(Home.await(() -> topics.isEmpty() && Steps.prefs().getInt("notseries", 1) == 0));
    }
}
