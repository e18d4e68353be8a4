package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.app.player.lts.Class.AudioPlayer;
import com.app.player.lts.Class.RadioActivity;
import com.app.player.lts.fragment.RadioFragment;
import com.app.player.lts.util.AesCipher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Radio tabs by country, search, a station plays; a player error is logged and shown; all servers down. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("r4r4r4r4r4r4r4r4");
        StoredParams.load();
    }

    private static RadioActivity startRadio() {
        // An explicit intent with no extras, so the screen starts with its defaults.
        return Robolectric.buildActivity(RadioActivity.class, new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class)).setup().get();
    }

    /** Tabs "todos" and one per country, the start message, search, a click plays the station after the interstitial. */
    @Test
    public void radiosByCountrySearchAndPlay() {
        RadioActivity screen = startRadio();
        TabLayout tabs = screen.findViewById(R.id.tabs_r);
        assertTrue("tabs", Steps.idleUntil(() -> tabs.getTabCount() == 3, 15000));
        assertEquals("todos (3)", tabs.getTabAt(0).getText().toString());
        // The country tabs' order is not fixed, so their labels are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("Colombia (2)", "México (1)")),
                new HashSet<>(Arrays.asList(tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString())));
        assertTrue("start message", Steps.idleUntil(() -> "Escucha tus radios".equals(ShadowToast.getTextOfLatestToast()), 15000));

        // The search box is the action view of the toolbar's buscador_r item.
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buscador_r).getActionView();
        // false leaves the query unsubmitted, so the filtering comes from the text change alone.
        search.setQuery("dos", false);
        RecyclerView all = allList(screen);
        // Only "Radio Dos" should remain; the row count is polled because the list redraws on the
        // looper.
        assertTrue("search", Steps.idleUntil(() -> all.getChildCount() == 1, 5000));
        assertEquals("Radio Dos", ((TextView) all.getChildAt(0).findViewById(R.id.nombre_canal)).getText().toString());
        // An empty query restores all three stations.
        search.setQuery("", false);
        assertTrue("search cleared", Steps.idleUntil(() -> all.getChildCount() == 3, 5000));

        // The first row, "Radio Uno", goes through the interstitial before the player starts.
        all.getChildAt(0).performClick();
        Intent play = Steps.awaitStarted(AudioPlayer.class, 15000);
        assertNotNull("player opened", play);
        // The captured intent is built into a real AudioPlayer to check the name shown and that
        // playback reaches STATE_READY.
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, play).setup().get();
        assertEquals("Radio Uno", ((TextView) player.findViewById(R.id.nombreRadio)).getText().toString());
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        assertTrue("plays", Steps.idleUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
    }

    /** A station that cannot be opened: log.php gets the channel, type and encrypted token; the dialog's OK closes the player. */
    @Test
    public void playerErrorIsLoggedAndShown() throws Exception {
        // Extras "url", "ta", "id" and "nombre" for a stream the player cannot open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayer.class)
                .putExtra("url", "https://cdn.backend.example/muda.mp3").putExtra("ta", "RD_").putExtra("id", "r3").putExtra("nombre", "Radio Muda");
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, intent).setup().get();
        // A body longer than two characters means more than an empty JSON array, so at least one
        // log.php request arrived.
        assertTrue("log sent", Steps.idleUntil(() -> Steps.backend("requests?path=log.php").length() > 2, 15000));
        JSONObject params = new JSONArray(Steps.backend("requests?path=log.php")).getJSONObject(0).getJSONObject("params");
        assertEquals("r3", params.getString("ch"));
        assertEquals("RD_", params.getString("ches"));
        assertEquals("3", params.getString("tp"));
        // "tk" is encrypted with the secretK string; decrypting it must give back the instance id
        // token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AesCipher.decrypt(player.getString(R.string.secretK), params.getString("tk")).getData());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Verifica tu conexión a internet.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the error dialog finishes the player.
        assertTrue("closed", Steps.idleUntil(player::isFinishing, 5000));
    }

    /** Every radio server down: each asked once, then the retry dialog, whose OK closes the screen. */
    @Test
    public void allServersDownShowsRetryDialog() throws Exception {
        // Marks each of the three radio hosts down before the screen starts.
        for (String host : new String[]{"backend.example", "backend1.example", "backend2.example"}) {
            Steps.backend("down?host=" + host);
        }
        RadioActivity screen = startRadio();
        assertTrue("retry dialog", Steps.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Por favor intenta de nuevo", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Three requests, one per host, so each server is tried once before giving up.
        assertEquals(3, new JSONArray(Steps.backend("requests?path=ws_JSONConsultarRadioCanales.php")).length());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the retry dialog finishes the radio screen.
        assertTrue("closed", Steps.idleUntil(screen::isFinishing, 5000));
    }

    /** The list of the "todos" tab. */
    private static RecyclerView allList(RadioActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof RadioFragment && ((List<?>) f.getArguments().getSerializable("canales")).size() == 3) {
                return f.getView().findViewById(R.id.recycler_radio);
            }
        }
        // Fails the test when no fragment matches.
        throw new AssertionError("no todos tab");
    }
}
