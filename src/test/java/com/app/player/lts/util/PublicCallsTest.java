/*
 * Robolectric tests that call the app's storage, cipher, grouping, schedule, scraping and download
 * code with fixed inputs and assert on the results. setUp runs the same Steps calls before every
 * test, so each one starts from the same backend call and device id. The scraping and download
 * checks start background work and poll with Steps.idleUntil until a result shows or its limit
 * runs out. programSchedule changes the JVM-wide default time zone and restores it in finally, so
 * later tests keep their own zone.
 */
package com.app.player.lts.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.Class.ProgramSchedule;
import com.app.player.lts.Class.ServerLink;
import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.Steps;
import com.app.player.lts.storage.LocalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** The public calls (storage, cipher, grouping, event times, link scraping, download) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("d6d6d6d6d6d6d6d6");
    }

    /**
     * The key goes through setYear: the assertions below insert, update and remove favorites by
     * that value and check the title.
     */
    private static VideoItem favorite(String id, String name) {
        VideoItem item = new VideoItem();
        item.setYear(id);
        item.setTitle(name);
        item.setDuration("1");
        item.setImage("https://cdn.backend.example/rojo.png");
        return item;
    }

    /**
     * The item's link goes through setLanguage and its playlist id through setThumbnail, the value
     * getPlaylistItems is expected to filter on.
     */
    private static MediaItem entry(String name, String list) {
        MediaItem item = new MediaItem();
        item.setServer(name);
        item.setLanguage("https://cdn.backend.example/" + name + ".m3u8");
        item.setThumbnail(list);
        return item;
    }

    /** Favorites: one row per id, update and remove by id. Playlists: id by name, its items, delete takes its items only. */
    @Test
    public void localDatabase() {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        // The first insert gives a positive row id. A second insert with the same key gives -1 and
        // keeps the first title, which the update then replaces.
        assertTrue(db.insertFavorite(favorite("7", "Noticias 24")) > 0);
        assertEquals(-1, db.insertFavorite(favorite("7", "Otro")));
        db.insertFavorite(favorite("8", "Deportes Uno"));
        db.updateFavorite(favorite("7", "Noticias"));
        assertEquals("Noticias", ((VideoItem) db.getFavorites().get(0)).getTitle());
        db.removeFavorite("7");
        assertEquals(Arrays.asList("8"), db.getFavoriteIds());

        StreamLink list = new StreamLink();
        list.setUrl("https://cdn.backend.example/lista.m3u");
        db.insertPlaylist(list);
        // The id is looked up by the playlist URL and then used as the items' playlist key.
        String id = db.getPlaylistId("https://cdn.backend.example/lista.m3u");
        db.insertItem(entry("a", id));
        // An item under id 99, which no playlist has, shows that items are filtered by id and that
        // deleting a playlist leaves other items in place.
        db.insertItem(entry("b", "99"));
        ArrayList<MediaItem> items = db.getPlaylistItems(id);
        assertEquals(1, items.size());
        assertEquals("https://cdn.backend.example/a.m3u8", items.get(0).getLanguage());
        db.deletePlaylist(id);
        assertTrue(db.getPlaylists().isEmpty());
        assertTrue(db.getPlaylistItems(id).isEmpty());
        assertEquals(1, db.getPlaylistItems("99").size());
    }

    /** Round trip; a bad key length sets the error and no data; a wrong key gives no data. */
    @Test
    public void aesCipher() {
        String text = "https://cdn.backend.example/live.m3u8";
        // Encrypting and then decrypting with the same 16-character key must give back the text.
        assertEquals(text, AesCipher.decrypt("0123456789abcdef", AesCipher.encrypt("0123456789abcdef", text).getData()).getData());
        // A 5-character key gives null data and a non-null error instead of an exception.
        AesCipher bad = AesCipher.encrypt("corta", text);
        assertNull(bad.getData());
        assertNotNull(bad.error);
        // Decrypting with the short key, or with another 16-character key, must give null data,
        // not wrong text.
        assertNull(AesCipher.decrypt("corta", AesCipher.encrypt("0123456789abcdef", text).getData()).getData());
        assertNull(AesCipher.decrypt("fedcba9876543210", AesCipher.encrypt("0123456789abcdef", text).getData()).getData());
    }

    /** Each value once, in first-seen order, case kept: radios by genre, movies by server, chapters by label. */
    @Test
    public void listHelper() {
        ArrayList<VideoItem> radios = new ArrayList<>();
        ArrayList<MovieInfo> movies = new ArrayList<>();
        ArrayList<ServerLink> chapters = new ArrayList<>();
        // Worked case: Drama, Acción, Drama, drama gives Drama, Acción, drama. The second Drama is
        // an exact repeat and is dropped, while drama differs in case and stays.
        for (String value : new String[]{"Drama", "Acción", "Drama", "drama"}) {
            radios.add(new VideoItem());
            radios.get(radios.size() - 1).setGenre(value);
            movies.add(new MovieInfo());
            movies.get(movies.size() - 1).setServer(value);
            chapters.add(new ServerLink());
            chapters.get(chapters.size() - 1).setLabel(value);
        }
        ListHelper helper = new ListHelper();
        assertEquals(Arrays.asList("Drama", "Acción", "drama"), helper.uniqueCategories(radios));
        assertEquals(Arrays.asList("Drama", "Acción", "drama"), helper.uniqueGenres(movies));
        assertEquals(Arrays.asList("Drama", "Acción", "drama"), helper.uniqueGroups(chapters));
    }

    /** The time shown is the -0500 time in the device's zone; a past event has started, a future one has not. */
    @Test
    public void programSchedule() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            ProgramSchedule past = new ProgramSchedule();
            past.setDate("2024-03-01");
            past.setTime("20:30:00");
            // 20:30 at -0500 is 01:30 UTC of the following day, so getDate also moves one day
            // ahead.
            assertEquals("01:30", past.getTime());
            assertEquals("Sat, Mar 2", past.getDate());
            assertTrue(past.isExpired());
            ProgramSchedule future = new ProgramSchedule();
            future.setDate("2999-01-01");
            future.setTime("10:00:00");
            // 10:00 at -0500 shows as 15:00 UTC. This event is far in the future, so it is not
            // expired, while the earlier one is.
            assertEquals("15:00", future.getTime());
            assertFalse(future.isExpired());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The link built from each sample page; the gamovideo one downloads to FILE.mp4. */
    @Test
    public void linkScraperAndDownload() throws Exception {
        // The expected links come from the pages' content, not their URLs: the first is http on
        // port 8777 although its page is https.
        assertEquals("http://media.gamovideo.com:8777/g7xq2/v.mp4", scrape("https://media.gamovideo.com/gamovideo.html"));
        assertEquals("https://media.clipwatching.com/k9m3/v.mp4", scrape("https://media.clipwatching.com/clipwatching.html"));

        // The downloader is expected to write FILE.mp4 at the root of external storage, matching
        // the file the backend serves from www under the backend.data system property.
        File file = new File(Environment.getExternalStorageDirectory(), "FILE.mp4");
        byte[] served = Files.readAllBytes(new File(System.getProperty("backend.data"), "www/v.mp4").toPath());
        new VideoDownloader().execute("http://media.gamovideo.com:8777/g7xq2/v.mp4");
        // Polls until the file has the served length or the 15000 limit passes, then compares
        // every byte, so a file of the right length with wrong content still fails.
        assertTrue("downloaded", Steps.idleUntil(() -> file.length() == served.length, 15000));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    /**
     * showResult stores the link in a one-element array because the anonymous class cannot assign
     * to a local variable. A null link counts as not yet scraped, so the wait then fails.
     */
    private static String scrape(String page) {
        final String[] result = new String[1];
        new LinkScraperTask() {
            @Override
            protected void showResult(String link) {
                result[0] = link;
            }
        }.execute(new String[]{page});
        assertTrue("scraped " + page, Steps.idleUntil(() -> result[0] != null, 15000));
        return result[0];
    }
}
