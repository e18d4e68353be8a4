/*
 * Drives the adult section from start to finish. The drawer's PIN gate opens AdultActivity, whose
 * channel grid loads from the backend host by host, and a channel click starts the player. When
 * every host fails, a retry dialog is shown. Each test first resets the backend and sets its own
 * device id. Request counts come from the backend's log for ws_JSONConsultarTvCanalesAdult.php,
 * which is read as a JSON array of entries that each carry a host.
 */
package com.app.player.lts.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.player.lts.Class.AdultActivity;
import com.app.player.lts.Class.ControlParentalActivity;
import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.R;
import com.app.player.lts.Steps;
import com.app.player.lts.fragment.AdultFragment;
import com.app.player.lts_player.Other.PlayerKotlinActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The adult section behind the parental PIN, and its channel grid with failover. */
@RunWith(RobolectricTestRunner.class)
public class AdultTest {
    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("d9a0b1c2d3e4f509");
    }

    /**
     * gate can be a fragment's view or an activity's root view, because both the PIN field and its
     * button are looked up by id inside it.
     */
    private static void enterPin(View gate, String pin) {
        ((EditText) gate.findViewById(R.id.pin)).setText(pin);
        gate.findViewById(R.id.btn_pin).performClick();
    }

    @Test
    public void pinOpensTheChannelGridFromTheNextServer() throws Exception {
        HomePlayerActivity home = Steps.home();
        AdultFragment gate = Home.select(home, R.id.nav_adult, AdultFragment.class);
        enterPin(gate.getView(), "1234");
        Intent adult = Steps.awaitStarted(AdultActivity.class, 15000);
        assertNotNull("the PIN did not open AdultActivity", adult);

        AdultActivity screen = Robolectric.buildActivity(AdultActivity.class, adult).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler_canal);
        // The grid fills asynchronously, so its two rows are polled for rather than checked right
        // after setup.
        assertTrue(Home.await(() -> grid.getChildCount() == 2));
        // Exactly two requests, to server and then server1, show that the grid was filled from the
        // second host and that no third host was asked.
        JSONArray asked = new JSONArray(Steps.backend("requests?path=ws_JSONConsultarTvCanalesAdult.php"));
        assertEquals(2, asked.length());
        assertEquals("server.backend.example", asked.getJSONObject(0).getString("host"));
        assertEquals("server1.backend.example", asked.getJSONObject(1).getString("host"));

        TextView name = grid.getChildAt(1).findViewById(R.id.nombre_canal);
        assertEquals("Adultos Dos", name.getText().toString());
        name.performClick();
        Intent play = Steps.awaitStarted(PlayerKotlinActivity.class, 15000);
        assertNotNull("channel click did not play it", play);
        // The player's first link is the stream URL and the channel name joined by "¿".
        assertEquals("https://cdn.backend.example/live.m3u8¿Adultos Dos", play.getStringArrayListExtra("links").get(0));
    }

    @Test
    public void firstPinIsKeptAndAnotherOpensNothing() {
        // Starts the PIN screen on its own and takes the root view of its PIN field, so enterPin
        // can find both ids in it.
        View gate = Robolectric.buildActivity(ControlParentalActivity.class).setup().get().findViewById(R.id.pin).getRootView();
        // An empty PIN is refused with a toast and opens nothing.
        enterPin(gate, "");
        assertEquals("PIN incorrecto", ShadowToast.getTextOfLatestToast());
        enterPin(gate, "1234");
        assertNotNull(Steps.awaitStarted(AdultActivity.class, 15000));
        // Clearing the toasts makes the next assertion see only the toast from the wrong PIN.
        ShadowToast.reset();
        // Once "1234" has been accepted, a different PIN is refused and starts no activity, while
        // "1234" still opens the section again.
        enterPin(gate, "9999");
        assertEquals("PIN incorrecto", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        enterPin(gate, "1234");
        assertNotNull(Steps.awaitStarted(AdultActivity.class, 15000));
    }

    @Test
    public void allServersDownShowsTheRetryDialog() throws Exception {
        // Steps.launch runs while every host is still up, and only after that are server1 and
        // server2 marked down.
        Steps.launch();
        Steps.backend("down?host=server1.backend.example");
        Steps.backend("down?host=server2.backend.example");
        Robolectric.buildActivity(AdultActivity.class).setup();
        assertTrue(Home.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Intenta de nuevo.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Three requests were logged before the dialog appeared, one per host tried and none
        // repeated.
        assertEquals(3, new JSONArray(Steps.backend("requests?path=ws_JSONConsultarTvCanalesAdult.php")).length());
    }
}
