/*
 * Covers the web pages, the contact links and the device video list. Pages are checked through the
 * last URL each WebView loaded. Contact buttons are checked through the ACTION_VIEW intent they
 * start. The video list reads from Videos, registered under the MediaStore authority, which
 * returns three rows with one path repeated; two list rows are expected, so each path is shown
 * once.
 */
package com.app.player.lts.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.player.lts.Class.ContactoActivity;
import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.Class.ListVIdeos;
import com.app.player.lts.R;
import com.app.player.lts.Steps;
import com.app.player.lts.fragment.ContactFragment;
import com.app.player.lts.fragment.FilesFragment;
import com.app.player.lts.fragment.InfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browser and info pages, contact links and the device's video files. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("d11a0b1c2d3e4f51");
    }

    /** The device's media store (the host's part): three video rows, one path twice. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every argument is ignored, so every query returns the same three rows with the DATA
            // and DISPLAY_NAME columns.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME});
            rows.addRow(new Object[]{"/sdcard/Movies/viaje.mp4", "viaje.mp4"});
            rows.addRow(new Object[]{"/sdcard/DCIM/fiesta.mp4", "fiesta.mp4"});
            // A second row with the first row's path and name.
            rows.addRow(new Object[]{"/sdcard/Movies/viaje.mp4", "viaje.mp4"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String loaded(InfoFragment page) {
        // The URL comes from Robolectric's WebView shadow, so nothing is fetched.
        return shadowOf((WebView) page.getView().findViewById(R.id.webv)).getLastLoadedUrl();
    }

    @Test
    public void browserAndInfoShowTheServersPages() {
        HomePlayerActivity home = Steps.home();
        // The home screen opens on an InfoFragment showing the start page. The info and browser
        // drawer items each show a new InfoFragment: info loads info.html, and browser loads the
        // start page again.
        assertEquals("https://cdn.backend.example/inicio.html", loaded((InfoFragment) Steps.shown(home)));
        assertEquals("https://cdn.backend.example/info.html", loaded(Home.select(home, R.id.nav_info, InfoFragment.class)));
        assertEquals("https://cdn.backend.example/inicio.html", loaded(Home.select(home, R.id.nav_browser, InfoFragment.class)));
    }

    @Test
    public void contactButtonsOpenTheGroupLinks() {
        HomePlayerActivity home = Steps.home();
        ContactFragment contact = Home.select(home, R.id.nav_contacto, ContactFragment.class);
        contact.getView().findViewById(R.id.btn_facebook).performClick();
        // nextStarted is used because the button opens an ACTION_VIEW link, not one of the app's
        // activities.
        Intent open = Home.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://cdn.backend.example/info.html#facebook", open.getDataString());

        Activity screen = Robolectric.buildActivity(ContactoActivity.class).setup().get();
        // The button is polled for instead of being assumed present right after setup.
        assertTrue(Home.await(() -> screen.findViewById(R.id.btn_telegram) != null));
        screen.findViewById(R.id.btn_telegram).performClick();
        assertEquals("https://cdn.backend.example/info.html#telegram", Home.nextStarted().getDataString());
    }

    @Test
    public void filesListTheDevicesVideosOnceAndOpenThem() {
        // The authority "media" is the one MediaStore URIs use, so the app's video query reaches
        // Videos.
        Robolectric.buildContentProvider(Videos.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePlayerActivity home = Steps.home();
        FilesFragment files = Home.select(home, R.id.nav_gallery, FilesFragment.class);
        RecyclerView list = files.getView().findViewById(R.id.rv);
        // Three rows but two children: the repeated path is listed once.
        assertTrue(Home.await(() -> list.getChildCount() == 2));
        TextView first = (TextView) list.getChildAt(0);
        first.performClick();
        Intent open = Home.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertEquals("file:///sdcard/" + (first.getText().toString().equals("viaje.mp4") ? "Movies/viaje.mp4" : "DCIM/fiesta.mp4"), open.getDataString());

        // ListVIdeos is started with extra "ddd" set to "1" and shows the same two videos.
        ListVIdeos screen = Robolectric.buildActivity(ListVIdeos.class, new Intent().putExtra("ddd", "1")).setup().get();
        RecyclerView videos = screen.findViewById(R.id.rv);
        assertTrue(Home.await(() -> videos.getChildCount() == 2));
    }
}
