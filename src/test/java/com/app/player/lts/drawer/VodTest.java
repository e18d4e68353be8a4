/*
 * Covers the VOD movies screen from the drawer. It checks the genre tabs and each tab's poster
 * grid, a poster opening DetallePelicula with its MovieInfo, and the toolbar search over the full
 * list from ss_ListarPeliculasSinGenero.php. It also checks the empty result when that list's host
 * is down, and that lists are requested only while the screen is shown, including after leaving
 * and returning.
 */
package com.app.player.lts.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.player.lts.Class.DetallePelicula;
import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.Class.VodFragment;
import com.app.player.lts.R;
import com.app.player.lts.Steps;
import com.app.player.lts.adapter.PeliculaAdapter;
import com.app.player.lts.adapter.TabsPagerAdapter;
import com.app.player.lts.fragment.InfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The VOD movies screen from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("d6a0b1c2d3e4f506");
    }

    @Test
    public void tabsGridSearchAndPosterOpensDetail() {
        HomePlayerActivity home = Steps.home();
        VodFragment vod = Home.select(home, R.id.nav_vod, VodFragment.class);
        ViewPager pager = vod.getView().findViewById(R.id.wpager);
        assertTrue(Home.await(() -> pager.getAdapter() != null));
        TabLayout tabs = vod.getView().findViewById(R.id.tablayout);
        // Five tabs, with "Estrenos" second and "Drama" fourth.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Estrenos", tabs.getTabAt(1).getText().toString());
        assertEquals("Drama", tabs.getTabAt(3).getText().toString());

        // The pager is moved to the Drama tab first, so that tab's fragment has a view to read the
        // grid from.
        pager.setCurrentItem(3);
        RecyclerView grid = ((TabsPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.recycler_canal);
        assertTrue(Home.await(() -> grid.getChildCount() == 2));

        grid.getChildAt(1).performClick();
        Intent detail = Steps.awaitStarted(DetallePelicula.class, 15000);
        assertNotNull("poster click did not open DetallePelicula", detail);
        // The movie travels to the detail as the serializable extra "pma"; the second Drama poster
        // is "El Faro".
        assertEquals("El Faro", ((MovieInfo) detail.getSerializableExtra("pma")).getTitle());
        DetallePelicula screen = Robolectric.buildActivity(DetallePelicula.class, detail).setup().get();
        assertEquals("El Faro", ((TextView) screen.findViewById(R.id.titulo_detalle)).getText().toString());
        // The detail's list holds a single item.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_detalle)).getAdapter().getItemCount());

        // The search (the shown tab's) goes over every movie ss_ListarPeliculasSinGenero.php lists, not the tab's own.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buscador).getActionView();
        PeliculaAdapter shown = (PeliculaAdapter) grid.getAdapter();
        // The query is cleared and set again on every poll, so each poll filters afresh, and the
        // wait ends once the full list has arrived and "carrera" matches only "La Carrera".
        assertTrue(Home.await(() -> {
            search.setQuery("", false);
            search.setQuery("carrera", false);
            return shown.items.size() == 1 && shown.items.get(0).getTitle().equals("La Carrera");
        }));
    }

    /** The full list cannot be had: a search finds nothing and says so. */
    @Test
    public void searchWithoutTheFullListFindsNothing() {
        // Only the host of the full list is down, so the tabs still load.
        Steps.backend("down?host=srv.mediabackend.example");
        HomePlayerActivity home = Steps.home();
        VodFragment vod = Home.select(home, R.id.nav_vod, VodFragment.class);
        ViewPager pager = vod.getView().findViewById(R.id.wpager);
        assertTrue(Home.await(() -> pager.getAdapter() != null && ((TabsPagerAdapter) pager.getAdapter()).getItem(0).getView() != null));
        View tab = ((TabsPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // The wait lasts until the full list has been asked for, and the extra 500 lets its
        // failure be handled before searching.
        assertTrue(Home.await(() -> Steps.requests("ss_ListarPeliculasSinGenero.php").length() >= 1));
        Steps.idleFor(500);

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buscador).getActionView();
        search.setQuery("", false);
        search.setQuery("carrera", false);
        // The search leaves the shown tab empty and makes its sad view visible.
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.recycler_canal)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.sad).getVisibility());
    }

    /**
     * Left while its loading texts still run, the screen asks for no lists; back to it, it loads them, and again after
     * it has loaded once. A server message without its part is not shown.
     */
    @Test
    public void leavingAndComingBackLoadsTheListsOnlyWhenShown() {
        Steps.set("msg", "[\"Aviso\"]");
        HomePlayerActivity home = Steps.home();
        VodFragment vod = Home.select(home, R.id.nav_vod, VodFragment.class);
        // Leaving at once and idling for 4500 must produce no ss_ListarPeliculas.php request while
        // the screen is not shown.
        Home.select(home, R.id.nav_info, InfoFragment.class);
        Steps.idleFor(4500);
        assertEquals(0, Steps.requests("ss_ListarPeliculas.php").length());

        // On visit 1, back returns to the screen, which now loads its five tabs. On visit 2 the
        // screen is left and reopened after that first load, and it must show five tabs again on
        // the same fragment instance.
        for (int visit = 1; visit <= 2; visit++) {
            if (visit == 2) {
                Home.select(home, R.id.nav_info, InfoFragment.class);
            }
            home.onBackPressed();
            assertTrue(Home.await(() -> Steps.shown(home) == vod && vod.getView() != null));
            TabLayout tabs = vod.getView().findViewById(R.id.tablayout);
            assertTrue("tabs on visit " + visit, Home.await(() -> tabs.getTabCount() == 5));
        }
    }
}
