/*
 * Covers IPTV playlists end to end. A playlist is added through the floating button's dialog, its
 * entries are listed on their own screen, and an entry click starts the player. A playlist with an
 * empty field is refused without fetching the link or saving a row. M3uParser is also checked
 * directly on raw m3u text with mixed line ends and commas inside quotes. Every test starts with
 * storage write permission granted.
 */
package com.app.player.lts.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.R;
import com.app.player.lts.Steps;
import com.app.player.lts.fragment.IptvFragment;
import com.app.player.lts.fragment.PlaylistItemsFragment;
import com.app.player.lts.storage.LocalDatabase;
import com.app.player.lts.util.M3uParser;
import com.app.player.lts.util.MediaItem;
import com.app.player.lts_player.Other.PlayerKotlinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** IPTV playlists from the drawer, and the m3u reading they rest on. */
@RunWith(RobolectricTestRunner.class)
public class IptvTest {
    /**
     * The playlist the tests add, which the backend serves with three entries; the third is "Canal
     * Tres".
     */
    static final String LISTA = "https://cdn.backend.example/lista.m3u";

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("d8a0b1c2d3e4f508");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The dialog is read with getLatestAlertDialog straight after the click, so this depends on
     * the button showing its dialog synchronously.
     */
    private static void addPlaylist(IptvFragment iptv, String name, String link) {
        iptv.getView().findViewById(R.id.floatingActionButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.nombre_lista)).setText(name);
        ((EditText) dialog.findViewById(R.id.link_lista)).setText(link);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addedPlaylistListsEveryEntryAndPlaysIt() {
        HomePlayerActivity home = Steps.home();
        IptvFragment iptv = Home.select(home, R.id.nav_iptv, IptvFragment.class);
        // layout_sad is shown while there are no playlists and hidden once one has been added.
        assertEquals(View.VISIBLE, iptv.getView().findViewById(R.id.layout_sad).getVisibility());
        addPlaylist(iptv, "Mi lista", LISTA);
        RecyclerView lists = iptv.getView().findViewById(R.id.rvIPTV);
        assertTrue(Home.await(() -> lists.getChildCount() == 1));
        assertEquals("Mi lista", ((TextView) lists.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, iptv.getView().findViewById(R.id.layout_sad).getVisibility());

        lists.getChildAt(0).performClick();
        PlaylistItemsFragment items = Home.awaitShown(home, PlaylistItemsFragment.class);
        // Opening a playlist sets the activity title to the playlist's name.
        assertEquals("Mi lista", home.getTitle().toString());
        RecyclerView entries = items.getView().findViewById(R.id.rvItem);
        assertTrue(Home.await(() -> entries.getChildCount() == 3));
        assertEquals("Canal Tres", ((TextView) entries.getChildAt(2)).getText().toString());
        entries.getChildAt(2).performClick();
        Intent play = Steps.awaitStarted(PlayerKotlinActivity.class, 15000);
        assertNotNull("item click did not play it", play);
        // The player's first link is the entry's URL and its name joined by "¿".
        assertEquals("https://cdn.backend.example/radio.mp3¿Canal Tres", play.getStringArrayListExtra("links").get(0));
    }

    @Test
    public void playlistWithAnEmptyFieldIsNotSaved() {
        HomePlayerActivity home = Steps.home();
        IptvFragment iptv = Home.select(home, R.id.nav_iptv, IptvFragment.class);
        addPlaylist(iptv, "", LISTA);
        assertTrue(Home.await(() -> "Completa los campos".equals(ShadowToast.getTextOfLatestToast())));
        // An empty request log for lista.m3u shows the link was never fetched, and the empty
        // playlist table shows nothing was saved.
        assertEquals("[]", Steps.backend("requests?path=lista.m3u"));
        assertTrue(new LocalDatabase(home).getPlaylists().isEmpty());
    }

    @Test
    public void parserMakesOneItemPerEntryUpToTheLast() throws Exception {
        // The first title follows the first comma outside quotes: the commas in tvg-id and
        // group-title are skipped, and the comma in "Canal, Uno" is kept. The #EXTVLCOPT line and
        // the blank line produce no item, and the last URL counts even without a line end.
        String m3u = "#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-id=\"a,b\" tvg-logo=\"http://l/x.png\" group-title=\"News, World\",Canal, Uno\r\n"
                + "#EXTVLCOPT:http-user-agent=X\r\n\r\n"
                + "http://s/1.m3u8\r\n"
                + "#EXTINF:120,Sin logo\n"
                + "http://s/2.mp4";
        List<MediaItem> items = new M3uParser().parse(new ByteArrayInputStream(m3u.getBytes(StandardCharsets.UTF_8))).getItems();
        assertEquals(2, items.size());
        // For the first entry, getServer returns the title, getName the duration "-1", getUrl the
        // tvg-logo and getLanguage the stream URL.
        assertEquals("Canal, Uno", items.get(0).getServer());
        assertEquals("-1", items.get(0).getName());
        assertEquals("http://l/x.png", items.get(0).getUrl());
        assertEquals("http://s/1.m3u8", items.get(0).getLanguage());
        assertEquals("Sin logo", items.get(1).getServer());
        // The second entry has no tvg-logo, so getUrl is null.
        assertNull(items.get(1).getUrl());
        assertEquals("http://s/2.mp4", items.get(1).getLanguage());
    }
}
