/*
 * Checks the Favoritos tab, the live screen's first tab, which lists favorites stored on the
 * device in LocalDatabase. favorite writes rows straight into the database before the home screen
 * opens, and LiveScreens opens the live screen and reads the tab's rows. The search view in the
 * home toolbar filters that same list, and tapping a row starts PlayerKotlinActivity, whose link
 * request carries the stored token.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.fragment.LiveFragment;
import com.app.player.lts.storage.LocalDatabase;
import com.app.player.lts_player.Other.PlayerKotlinActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The Favoritos tab (FavoritesFragment over LocalDatabase, ChannelAdapter4) and its search filter. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("favs0000000000c3");
    }

    /**
     * VideoItem's fields carry the favorite: setYear the channel id the list matches against the
     * server's channels, setTitle the stored name and setDescription the token sent when it plays.
     * That is why favorite 2 shows as "Deportes Uno", the server's current name.
     */
    private static void favorite(String id, String name, String token) {
        VideoItem item = new VideoItem();
        item.setYear(id);
        item.setTitle(name);
        item.setDuration("1");
        item.setImage("https://cdn.backend.example/logo.png");
        item.setDescription(token);
        new LocalDatabase(RuntimeEnvironment.getApplication()).insertFavorite(item);
    }

    /**
     * Stored favorites show in the first tab, renamed as the server now names them; the search keeps the
     * matching ones (any case), and a favorite plays by its channel token.
     */
    @Test
    public void favoritesTabFiltersAndPlays() throws Exception {
        favorite("1", "Noticias 24", "tkn1");
        favorite("2", "Deportes (antes)", "tkd1");
        HomePlayerActivity home = Steps.home();
        LiveFragment live = LiveScreens.openLive(home);
        RecyclerView list = LiveScreens.tabList(live, 0);
        assertEquals(Arrays.asList("Noticias 24", "Deportes Uno"), LiveScreens.names(list));

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.buscador).getActionView();
        // setQuery with submit false filters as typing does; the upper-case "DEP" must still match
        // "Deportes Uno".
        search.setQuery("DEP", false);
        assertTrue("filtered", Steps.idleUntil(() -> LiveScreens.names(list).equals(Arrays.asList("Deportes Uno")), 5000));

        LiveScreens.click(list, "Deportes Uno");
        Intent play = Steps.awaitStarted(PlayerKotlinActivity.class, 15000);
        assertNotNull("player not started", play);
        // The first link request's token_ch must be the favorite's stored token tkd1, not one from
        // the server list.
        assertEquals("tkd1", new JSONArray(Steps.backend("requests?path=ss_ListarLiveResult.php"))
                .getJSONObject(0).getJSONObject("params").getString("token_ch"));
    }

    /** No favorites: the tab says so; once one is added, a new layout (rotation) shows it without that text. */
    @Test
    public void emptyTextFollowsTheFavorites() {
        HomePlayerActivity home = Steps.home();
        LiveFragment live = LiveScreens.openLive(home);
        RecyclerView list = LiveScreens.tabList(live, 0);
        // getPagerAdapter is static on LiveFragment, so the tab fragment is fetched from it rather
        // than from a fragment manager.
        Fragment tab = LiveFragment.getPagerAdapter().getItem(0);
        TextView empty = tab.getView().findViewById(R.id.tv);
        String message = empty.getText().toString();
        // Only the presence of an empty text is checked, not its wording.
        assertFalse(message.isEmpty());

        favorite("1", "Noticias 24", "tkn1");
        // onConfigurationChanged is called directly, as a rotation would call it; it reloads the
        // tab from the database, so the empty text is cleared at once and the new row appears
        // after idling.
        tab.onConfigurationChanged(home.getResources().getConfiguration());
        assertEquals("", empty.getText().toString());
        assertTrue(Steps.idleUntil(() -> LiveScreens.names(list).equals(Arrays.asList("Noticias 24")), 5000));
    }
}
