/*
 * Exercises LiveFragment: its channels request, tabs and lists, the events button, reloading on
 * return, and failover across three servers. The first test reaches the screen through
 * HomePlayerActivity's drawer via LiveScreens; the second builds NavigationDrawerActivity directly
 * and takes the fragment it shows. Servers are switched off with the backend's down command, and
 * the recorded ss_ListarLive.php calls are counted to see how many tries were made. tabs reads the
 * TabLayout titles, and the tab count is the sign the channels arrived.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.app.player.lts.Class.EventosActivity;
import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.Class.NavigationDrawerActivity;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts.fragment.LiveFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The live TV screen (LiveFragment) and its server failover. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("live0000000000a1");
    }

    private static List<String> tabs(LiveFragment live) {
        TabLayout tabLayout = live.getView().findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * Drawer "TV en vivo": the server message, the tabs Favoritos / todos / one per genre, every channel, the events
     * button; back to it from another item loads it again.
     */
    @Test
    public void liveTvShowsChannelsByGenre() throws Exception {
        HomePlayerActivity home = Steps.home();
        LiveFragment live = LiveScreens.openLive(home);

        assertTrue("server message", Steps.idleUntil(() -> "Bienvenido a TV en vivo".equals(ShadowToast.getTextOfLatestToast()), 15000));
        List<String> titles = tabs(live);
        assertEquals(Arrays.asList("Favoritos", "todos"), titles.subList(0, 2));
        assertEquals(new HashSet<>(Arrays.asList("Noticias", "Deportes")), new HashSet<>(titles.subList(2, titles.size())));
        assertEquals(Arrays.asList("Noticias 24", "Deportes Uno", "Deportes Dos", "Sin Señal"), LiveScreens.names(LiveScreens.tabList(live, 1)));
        assertEquals(Arrays.asList("Deportes Uno", "Deportes Dos"), LiveScreens.names(LiveScreens.tabList(live, titles.indexOf("Deportes"))));
        JSONArray asked = new JSONArray(Steps.backend("requests?path=ss_ListarLive.php"));
        // The channels request carries the tk token stored at registration.
        assertEquals(Steps.prefs().getString("tk", "-"), asked.getJSONObject(0).getJSONObject("params").getString("tk"));

        live.getView().findViewById(R.id.floatingActionButton).performClick();
        Intent events = Steps.awaitStarted(EventosActivity.class, 5000);
        assertNotNull("events screen", events);
        // The events button sends the "publi" extra that EventsTest also uses.
        assertEquals("si", events.getStringExtra("publi"));

        // Another drawer item, then back: the live screen loads its channels again.
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_info, 0);
        Steps.idleUntil(() -> Steps.shown(home) instanceof InfoFragment, 5000);
        home.onBackPressed();
        assertTrue("tabs again", Steps.idleUntil(() -> Steps.shown(home) == live && tabs(live).size() == 4, 20000));
    }

    /** First server down -> the second answers; all three down -> the sad layout and no fourth try. */
    @Test
    public void failoverToNextServerThenSadLayout() throws Exception {
        // Only the first server is down, so the second try must succeed.
        Steps.backend("down?host=srv.mediabackend.example");
        NavigationDrawerActivity tv = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        LiveFragment live = (LiveFragment) Steps.shown(tv);
        assertTrue("tabs from the second server", Steps.idleUntil(() -> tabs(live).size() == 4, 20000));
        JSONArray asked = new JSONArray(Steps.backend("requests?path=ss_ListarLive.php"));
        assertEquals(2, asked.length());
        // The second try goes to srv1.
        assertEquals("srv1.mediabackend.example", asked.getJSONObject(1).getString("host"));

        Steps.backend("down?host=srv1.mediabackend.example");
        Steps.backend("down?host=srv2.mediabackend.example");
        NavigationDrawerActivity tv2 = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        LiveFragment live2 = (LiveFragment) Steps.shown(tv2);
        View sad = live2.getView().findViewById(R.id.layout_sad);
        assertTrue("sad layout", Steps.idleUntil(() -> sad.getVisibility() == View.VISIBLE, 20000));
        // A condition that is never true makes idleUntil idle for its full limit, giving any late
        // fourth call time to appear.
        Steps.idleUntil(() -> false, 2000); // no fourth try
        // Five calls: two from the first screen and three from the second.
        assertEquals(5, new JSONArray(Steps.backend("requests?path=ss_ListarLive.php")).length());
        // When every server fails, no tabs are built.
        assertEquals(0, tabs(live2).size());
    }
}
