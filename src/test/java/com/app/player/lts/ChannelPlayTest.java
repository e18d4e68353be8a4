/*
 * Robolectric tests that drive the live channel grid through the Steps and LiveScreens helpers
 * against a controllable backend. They then check the recorded backend requests, the started
 * intent and the player screen. Each test starts from a reset backend and a fixed device id, so
 * the request logs it reads hold only its own calls.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.fragment.LiveFragment;
import com.app.player.lts.util.AesCipher;
import com.app.player.lts_player.Other.PlayerKotlinActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A live channel's click -> its links -> the interstitial step -> the player, next link on an error. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlayTest {

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("play0000000000b2");
    }

    @Test
    public void channelClickPlaysFirstLinkThenNext() throws Exception {
        LiveFragment live = LiveScreens.openLive(Steps.home());
        LiveScreens.click(LiveScreens.tabList(live, 1), "Deportes Uno");

        Intent play = Steps.awaitStarted(PlayerKotlinActivity.class, 15000);
        assertNotNull("player not started", play);
        // The first recorded call to the live link endpoint must carry token_ch tkd1 and the same
        // tk the app keeps in preferences. The - default makes a missing tk fail.
        JSONObject asked = new JSONArray(Steps.backend("requests?path=ss_ListarLiveResult.php")).getJSONObject(0).getJSONObject("params");
        assertEquals("tkd1", asked.getString("token_ch"));
        assertEquals(Steps.prefs().getString("tk", "-"), asked.getString("tk"));
        assertEquals(Arrays.asList("https://cdn.backend.example/caido.m3u8¿HD", "https://cdn.backend.example/live.m3u8¿SD"),
                play.getStringArrayListExtra("links"));
        // The default is true, so this only passes if the extra is present and false.
        assertFalse(play.getBooleanExtra("cast", true));

        // The first link cannot be opened: the player goes on to the second, which plays.
        PlayerKotlinActivity screen = Robolectric.buildActivity(PlayerKotlinActivity.class, play).setup().get();
        Player player = ((PlayerView) screen.findViewById(R.id.video_view)).getPlayer();
        assertTrue("second link plays", Steps.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 15000));
        // One request each shows that the failing link was tried once and not retried before the
        // second was opened.
        assertEquals(1, new JSONArray(Steps.backend("requests?path=caido.m3u8")).length());
        assertEquals(1, new JSONArray(Steps.backend("requests?path=live.m3u8")).length());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress).getVisibility());
    }

    /** A channel the server does not know (empty reply) and a modified interstitial unit: no player either way. */
    @Test
    public void unknownChannelAndModifiedUnitStartNoPlayer() throws Exception {
        LiveFragment live = LiveScreens.openLive(Steps.home());
        RecyclerView list = LiveScreens.tabList(live, 1);

        LiveScreens.click(list, "Sin Señal");
        assertTrue("unavailable toast", Steps.idleUntil(() -> "Canal no disponible".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The live screen's loading bar must be hidden again after the failed lookup.
        assertEquals(View.INVISIBLE, LiveFragment.loadingBar.getVisibility());
        assertNull(Steps.awaitStarted(PlayerKotlinActivity.class, 2000));

        // Replaces the stored value under key 2 with a different encrypted unit id. The click must
        // then reject it with the modified-app dialog instead of playing.
        Steps.prefs().edit().putString("2", AesCipher.encrypt("YOUR_AES_KEY_16B", "ca-app-pub-1111111111111111/2222222222").getData()).commit();
        LiveScreens.click(list, "Noticias 24");
        assertTrue("modified-app dialog", Steps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("modificada"));
        assertNull(Steps.awaitStarted(PlayerKotlinActivity.class, 2000));
    }

    /** After a channel played, one whose reply cannot be read plays nothing, not the earlier one, and leaves the screen usable. */
    @Test
    public void unreadableReplyStartsNoPlayerAfterAnotherChannel() throws Exception {
        // tkn1 holds one link of url, label and number. tkx's list starts with a plain string
        // instead of such an array.
        JSONObject links = new JSONObject().put("tkn1", new JSONArray().put(new JSONArray().put("https://cdn.backend.example/live.m3u8").put("HD").put(0)))
                .put("tkx", new JSONArray().put("roto").put(new JSONArray().put("https://cdn.backend.example/live.m3u8").put("HD").put(0)));
        Steps.set("links", links.toString());
        HomePlayerActivity home = Steps.home();
        RecyclerView list = LiveScreens.tabList(LiveScreens.openLive(home), 1);
        LiveScreens.click(list, "Noticias 24");
        assertNotNull("first channel plays", Steps.awaitStarted(PlayerKotlinActivity.class, 15000));

        LiveScreens.click(list, "Sin Señal");
        assertTrue(Steps.idleUntil(() -> "Canal no disponible".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // A longer wait than in the other test, so a late replay of the first channel's links
        // would still be caught.
        assertNull(Steps.awaitStarted(PlayerKotlinActivity.class, 3000));
        // The flag must be cleared, so taps reach the home screen again after the failure.
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
