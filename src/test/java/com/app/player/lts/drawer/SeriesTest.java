/*
 * Covers the series screen from the drawer and a series' detail. The drawer screen shows genre
 * tabs, a grid per tab and a toolbar search, and a series click opens its detail. The detail shows
 * seasons as tabs and chapters per season, and offers a share action. Two further tests push the
 * screens through leaving and returning. The list screen must load its tabs again. The detail must
 * not add seasons twice when resumed before its chapters arrive, and when resumed after every
 * backend failed it must ask the first backend again.
 */
package com.app.player.lts.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.Class.SerieDetalleActivity;
import com.app.player.lts.R;
import com.app.player.lts.Steps;
import com.app.player.lts.adapter.SerieAdapter;
import com.app.player.lts.adapter.TabsPagerAdapter;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts.fragment.SeriesVodFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The series screen from the drawer and a series' seasons. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("d7a0b1c2d3e4f507");
    }

    @Test
    public void genreTabsSearchAndSeriesOpensItsSeasons() {
        HomePlayerActivity home = Steps.home();
        SeriesVodFragment series = Home.select(home, R.id.nav_series_vod, SeriesVodFragment.class);
        ViewPager pager = series.getView().findViewById(R.id.wpager);
        assertTrue(Home.await(() -> pager.getAdapter() != null));
        TabLayout tabs = series.getView().findViewById(R.id.tablayout);
        // Three tabs: "todas" first and "Acción" third.
        assertEquals(3, tabs.getTabCount());
        assertEquals("todas", tabs.getTabAt(0).getText().toString());
        assertEquals("Acción", tabs.getTabAt(2).getText().toString());
        // The first tab's fragment comes from the pager's adapter, and its view holds the grid.
        RecyclerView grid = ((TabsPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_serie);
        assertTrue(Home.await(() -> grid.getChildCount() == 2));

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buscador).getActionView();
        // With submit false, the filter runs as the text changes. The uppercase "CASA" still finds
        // "La Casa".
        search.setQuery("CASA", false);
        // The adapter's items are filtered right away, while the grid's rows are redrawn later, so
        // the child count is polled for.
        assertEquals(1, ((SerieAdapter) grid.getAdapter()).items.size());
        assertTrue(Home.await(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).performClick();
        Intent detail = Steps.awaitStarted(SerieDetalleActivity.class, 15000);
        assertNotNull("series click did not open SerieDetalleActivity", detail);
        assertEquals("s1", detail.getStringExtra("id"));

        SerieDetalleActivity screen = Robolectric.buildActivity(SerieDetalleActivity.class, detail).setup().get();
        assertEquals("La Casa", ((TextView) screen.findViewById(R.id.nombreSerie)).getText().toString());
        TabLayout seasons = screen.findViewById(R.id.tabs_serieDetalle);
        // Seasons arrive asynchronously; the second tab must read "TEMPORADA 2".
        assertTrue(Home.await(() -> seasons.getTabCount() >= 2));
        assertEquals("TEMPORADA 2", seasons.getTabAt(1).getText().toString());
        ViewPager chapters = screen.findViewById(R.id.container_serieDetalle);
        // The first season's chapter list view is created later, so it is polled for before its
        // adapter is read.
        assertTrue(Home.await(() -> ((TabsPagerAdapter) chapters.getAdapter()).getItem(0).getView() != null));
        ListView first = (ListView) ((TabsPagerAdapter) chapters.getAdapter()).getItem(0).getView();
        assertEquals(2, first.getAdapter().getCount());
        assertEquals("Capítulo 2", first.getAdapter().getItem(1));

        // Share starts a chooser whose wrapped intent's text contains the series name in single
        // quotes.
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("'La Casa'"));
    }

    /** Left after it loaded and shown again, the screen loads its series again; a server message without its part is not shown. */
    @Test
    public void comingBackLoadsTheSeriesAgain() {
        Steps.set("msg", "[\"Aviso\"]");
        HomePlayerActivity home = Steps.home();
        SeriesVodFragment series = Home.select(home, R.id.nav_series_vod, SeriesVodFragment.class);
        assertTrue(Home.await(() -> ((TabLayout) series.getView().findViewById(R.id.tablayout)).getTabCount() == 3));
        // Showing info and then pressing back returns to the same series fragment instance, with a
        // new view.
        Home.select(home, R.id.nav_info, InfoFragment.class);
        home.onBackPressed();
        assertTrue(Home.await(() -> Steps.shown(home) == series && series.getView() != null));
        TabLayout tabs = series.getView().findViewById(R.id.tablayout);
        // The tabs are read from that new view and must reach three again.
        assertTrue("tabs again", Home.await(() -> tabs.getTabCount() == 3));
    }

    /**
     * Back on a series before its chapters came, its seasons show once; with every backend down, back on it after the
     * error asks the first backend again.
     */
    @Test
    public void returningToASeriesAsksForItsChaptersOnlyWhileNoneCame() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerieDetalleActivity.class).putExtra("id", "s1");
        // The delay is set before setup and cleared after the pause-to-resume cycle, so that cycle
        // runs while the chapters reply is still pending.
        Steps.set("delay", "1500");
        ActivityController<SerieDetalleActivity> first = Robolectric.buildActivity(SerieDetalleActivity.class, intent).setup();
        first.pause().stop().restart().start().resume();
        Steps.set("delay", "0");
        TabLayout seasons = first.get().findViewById(R.id.tabs_serieDetalle);
        assertTrue(Home.await(() -> seasons.getTabCount() >= 2));
        // Idling for 2500, past the 1500 delay, and still finding exactly two tabs shows the
        // seasons were not added twice.
        Steps.idleFor(2500);
        assertEquals(2, seasons.getTabCount());

        // After a reset, all three backends are marked down.
        Steps.backend("reset");
        for (String host : new String[]{"backend.example", "backend1.example", "backend2.example"}) {
            Steps.backend("down?host=" + host);
        }
        ActivityController<SerieDetalleActivity> failing = Robolectric.buildActivity(SerieDetalleActivity.class, intent).setup();
        // One request per backend, three in all, then an error dialog.
        assertTrue("error dialog", Home.await(() -> Steps.requests("ss_ListarSeriesCap.php").length() == 3 && ShadowDialog.getLatestDialog() != null));
        // Cycling the screen after the error must send a fourth request; entry 3 is that fourth
        // one, and it must go to backend.example, the first host.
        failing.pause().stop().restart().start().resume();
        assertTrue("first backend again", Home.await(() -> Steps.requests("ss_ListarSeriesCap.php").length() >= 4));
        assertEquals("backend.example", Steps.requests("ss_ListarSeriesCap.php").getJSONObject(3).getString("host"));
    }
}
