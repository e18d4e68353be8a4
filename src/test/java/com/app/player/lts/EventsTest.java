/*
 * Drives the events screen and the event player under Robolectric against a scripted backend that
 * setUp resets before every test. listedEvents opens EventosActivity with the extra the live
 * screen's button sends and waits for its three cards. The tests then click cards, capture the
 * intent that starts EventoPlayerActivity, build the player from that intent by hand, and read
 * back the requests the backend recorded. linkRequests keeps only the link calls sent to
 * node.example, so the player's move from one option to the next can be counted apart from other
 * calls on the same path.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.player.lts.Class.EventoPlayerActivity;
import com.app.player.lts.Class.EventosActivity;
import com.app.player.lts.fragment.InfoFragment;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The events list, its cards (not started -> toast) and the event player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EventsTest {

    @Before
    public void setUp() {
        // The backend is reset before the device id and stored params are set, so every test
        // starts from the same recorded state.
        Steps.backend("reset");
        Steps.deviceId("e5e5e5e5e5e5e5e5");
        StoredParams.load();
    }

    /** The player's link requests (node.example), not the ad step's. */
    private static JSONArray linkRequests() {
        try {
            // The log for this path can hold calls to other hosts; only entries whose host is
            // node.example are copied, in the order the log gives them, so index 0 is the first
            // option asked.
            JSONArray all = new JSONArray(Steps.backend("requests?path=ss_ListarLiveResult.php")), own = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("host").equals("node.example")) {
                    own.put(all.getJSONObject(i));
                }
            }
            return own;
        } catch (Exception e) {
            // A parse failure becomes an unchecked AssertionError, which lets the helper run
            // inside idleUntil lambdas that cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The events screen as the live screen's button opens it, once its three cards show. */
    private static RecyclerView listedEvents() {
        EventosActivity events = Robolectric.buildActivity(EventosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventosActivity.class).putExtra("publi", "si")).setup().get();
        RecyclerView list = events.findViewById(R.id.rv);
        // Cards are bound only after the backend replies, so the test idles until exactly three
        // child views exist; the tests index them 0 to 2.
        assertTrue("events listed", Steps.idleUntil(() -> list.getChildCount() == 3, 15000));
        return list;
    }

    @Test
    public void eventsListCardsAndPlayer() throws Exception {
        RecyclerView list = listedEvents();
        assertEquals("Rojos", ((TextView) list.getChildAt(0).findViewById(R.id.local)).getText().toString());

        // The third card is an event that has not started, so the click shows a toast and starts
        // no player.
        list.getChildAt(2).performClick();
        assertEquals("Este evento aún no empieza", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performClick();
        // Only the start intent is captured here; the player activity is built from it below, so
        // its lifecycle stays under the test's control.
        Intent intent = Steps.awaitStarted(EventoPlayerActivity.class, 15000);
        assertNotNull("player opened", intent);
        // Opening the first card asks for its options once, with that card's idevent e1.
        JSONArray options = new JSONArray(Steps.backend("requests?path=ss_ListarEventLive.php"));
        assertEquals(1, options.length());
        assertEquals("e1", options.getJSONObject(0).getJSONObject("params").getString("idevent"));

        // Option 1's link cannot be opened, so option 2's plays.
        ActivityController<EventoPlayerActivity> controller = Robolectric.buildActivity(EventoPlayerActivity.class, intent).setup();
        EventoPlayerActivity screen = controller.get();
        PlayerView view = screen.findViewById(R.id.video_view);
        // Reaching READY shows the second option's link was used; the log must then hold exactly
        // two link calls, ev1a then ev1b.
        assertTrue("second option plays", Steps.idleUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
        JSONArray asked = linkRequests();
        assertEquals(2, asked.length());
        assertEquals("ev1a", asked.getJSONObject(0).getJSONObject("params").getString("token_ch"));
        assertEquals("ev1b", asked.getJSONObject(1).getJSONObject("params").getString("token_ch"));

        // The player screen also hosts an InfoFragment in content_frame, whose url argument comes
        // from the backend reply.
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof InfoFragment);
        assertEquals("https://cdn.backend.example/info.html", page.getArguments().getString("url"));

        // The cast button starts an ACTION_VIEW intent carrying the stream URL, so another app can
        // open it.
        screen.findViewById(R.id.cast).performClick();
        Intent cast = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cast.getAction());
        assertEquals("https://cdn.backend.example/live.m3u8", cast.getDataString());

        // Two clicks on cambiar_aspect must give two different resize modes, 3 then 2.
        screen.findViewById(R.id.cambiar_aspect).performClick();
        assertEquals(3, view.getResizeMode());
        screen.findViewById(R.id.cambiar_aspect).performClick();
        assertEquals(2, view.getResizeMode());

        // Fullscreen moves the player view into a dialog; the dialog's own fullscreen button must
        // move it back, checked by the view's parent being main_media_frame itself.
        screen.findViewById(R.id.exo_fullscreen_button).performClick();
        assertTrue("fullscreen", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.exo_fullscreen_button).performClick();
        assertSame(screen.findViewById(R.id.main_media_frame), view.getParent());

        // text_opc opens the server chooser; its rows are TextViews in layoutlinear, one per
        // option, labelled "Opción n".
        screen.findViewById(R.id.text_opc).performClick();
        Dialog servers = ShadowDialog.getLatestDialog();
        LinearLayout choices = servers.findViewById(R.id.layoutlinear);
        assertEquals("Opción 2", ((TextView) choices.getChildAt(1)).getText().toString());
        // Picking option 1 closes the chooser and starts over from option 1, so the third link
        // call must carry ev1a.
        choices.getChildAt(0).performClick();
        assertFalse(servers.isShowing());
        // Option 1 fails again and option 2 may already follow it, so count at least three.
        assertTrue("option 1 asked again", Steps.idleUntil(() -> linkRequests().length() >= 3, 15000));
        assertEquals("ev1a", linkRequests().getJSONObject(2).getJSONObject("params").getString("token_ch"));

        // Leaving the screen releases its player.
        assertTrue(Steps.idleUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
        // The controller takes the activity through pause, stop and destroy in lifecycle order.
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, view.getPlayer().getPlaybackState());
    }

    /** No events: the spinner stops and the empty text shows. */
    @Test
    public void noEventsShowsTheEmptyText() {
        // Steps.set replaces the backend's events reply with an empty JSON array.
        Steps.set("eventos", "[]");
        EventosActivity events = Robolectric.buildActivity(EventosActivity.class).setup().get();
        TextView empty = events.findViewById(R.id.sineventos);
        assertTrue("empty text", Steps.idleUntil(() -> "No hay eventos programados".equals(empty.getText().toString()), 15000));
        // The spinner pb ends INVISIBLE, not GONE, once loading finishes.
        assertEquals(View.INVISIBLE, events.findViewById(R.id.pb).getVisibility());
    }

    /** The link server cannot be reached: each option is asked once, then the player says to try again. */
    @Test
    public void unreachableLinkServerTriesTheNextOptionThenSaysSo() throws Exception {
        RecyclerView list = listedEvents();
        list.getChildAt(0).performClick();
        Intent intent = Steps.awaitStarted(EventoPlayerActivity.class, 15000);
        // node.example is marked down only after the list has loaded and the intent is captured,
        // so only the player's link calls fail.
        Steps.backend("down?host=node.example");
        Robolectric.buildActivity(EventoPlayerActivity.class, intent).setup();
        assertTrue("try again", Steps.idleUntil(() -> "Intenta nuevamente".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Each option is asked exactly once: two calls, the second with ev1b, and none after the
        // toast.
        JSONArray asked = linkRequests();
        assertEquals(2, asked.length());
        assertEquals("ev1b", asked.getJSONObject(1).getJSONObject("params").getString("token_ch"));
    }
}
