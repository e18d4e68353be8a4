/*
 * Drives the older screens under Robolectric against the test backend. Each test starts an
 * activity, steps the main looper through Steps until an expected dialog, toast, tab count or
 * started intent appears, then checks what the app stored or sent. Every test begins from a reset
 * backend, a fixed device id and StoredParams.load, so request logs and preferences start the same
 * each time. The private helpers find a Button by its text in a view tree, find a showing
 * AlertDialog by its title, and wait until a screen starts viewing a given link.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import com.app.player.lts.Class.AcercaDeActivity;
import com.app.player.lts.Class.Apoya;
import com.app.player.lts.Class.BanPublicidadActivity;
import com.app.player.lts.Class.DonacionesActivity;
import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.Class.NavigationDrawerActivity;
import com.app.player.lts.Class.NavigationPeliculasActivity;
import com.app.player.lts.Class.RadioActivity;
import com.app.player.lts.Class.SeriesActivity;
import com.app.player.lts.Class.SplashActivity;
import com.app.player.lts.Class.WebPlayerActivity;
import com.app.player.lts_player.Other.NewHome;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** The older screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void setUp() {
        // Resetting first means the request logs counted later, such as the two params calls or
        // the first lstk.php entry, hold only this test's traffic.
        Steps.backend("reset");
        Steps.deviceId("a7a7a7a7a7a7a7a7");
        // Runs after the backend reset and the device id, so it works against that fresh state.
        StoredParams.load();
    }

    @After
    public void tearDown() {
        // testLoadResult is static and outlives a test, so the -1 set by apoyaVideosAndPaypal
        // would reach later tests without this reset.
        RewardedVideoAd.testLoadResult = 3;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass aims the caller's intent, extras kept, at the screen; setup() runs create,
        // start and resume, so views exist when the activity is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The button showing the text, under root. */
    private static Button button(View root, String text) {
        // Depth-first search: the root matches only if it is a Button whose text equals the
        // argument exactly.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        // The loop condition doubles as the ViewGroup check, so a leaf runs no iterations and
        // yields null; the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AlertDialog alert(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a dismissed dialog with the same title is
            // skipped; String.valueOf turns a null title into "null" instead of throwing.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Whether the screen goes on to view the link. */
    private static boolean opens(Activity screen, String link) {
        // Peeks without consuming, so the matched intent stays queued; a caller that expects a
        // different next intent must pop it first, as homeActivity does after the apk link. Gives
        // false after 15 seconds.
        return Steps.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null
                && link.equals(shadowOf(screen).peekNextStartedActivity().getDataString()), 15000);
    }

    /** A push's "destino" picks the screen after the ban check and the interstitial step. */
    @Test
    public void splashRoutesByDestino() {
        start(SplashActivity.class, new Intent().putExtra("destino", "series"));
        // awaitStarted skips whatever the ban check and interstitial start on the way, and returns
        // the SeriesActivity intent.
        Intent next = Steps.awaitStarted(SeriesActivity.class, 15000);
        assertNotNull("series opened", next);
        assertEquals("si", next.getStringExtra("publi"));

        // A params reply of fewer than five parts is not stored, and the splash still routes.
        Steps.idleFor(500);
        // Snapshot of preference "2" after the first, well-formed params reply has had time to be
        // stored.
        String stored = Steps.prefs().getString("2", null);
        // A two-element array, below the five parts the splash needs before storing the reply.
        Steps.set("params", "[\"a\", \"b\"]");
        start(SplashActivity.class, new Intent().putExtra("destino", "series"));
        assertNotNull("series opened again", Steps.awaitStarted(SeriesActivity.class, 15000));
        // Two recorded params requests, one per splash start, prove the second splash really
        // asked.
        assertTrue(Steps.idleUntil(() -> Steps.requests("Testparam_a.php").length() == 2, 5000));
        Steps.idleFor(500);
        // The value is unchanged, so the short reply was dropped rather than stored.
        assertEquals(stored, Steps.prefs().getString("2", null));
    }

    /** A page that asks for its stream playlist again and again opens the player once. */
    @Test
    public void webPlayerOpensAFoundStreamOnce() {
        WebView web = start(WebPlayerActivity.class, new Intent().putExtra("url", "https://cdn.backend.example/ban.html")).findViewById(R.id.webView);
        // The same playlist request is intercepted three times, standing for a page that keeps
        // asking for its stream.
        for (int i = 0; i < 3; i++) {
            // Only the URL matters to the client here; the rest describes a plain subresource GET
            // without a gesture or headers.
            shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
                public Uri getUrl() {
                    return Uri.parse("https://superevent.example/playlist.m3u8");
                }

                public boolean isForMainFrame() {
                    return false;
                }

                public boolean isRedirect() {
                    return false;
                }

                public boolean hasGesture() {
                    return false;
                }

                public String getMethod() {
                    return "GET";
                }

                public Map<String, String> getRequestHeaders() {
                    return Collections.emptyMap();
                }
            });
        }
        Steps.idleFor(300);
        int views = 0;
        // Drains the application's whole started-activity queue and counts only ACTION_VIEW
        // intents, so other starts do not change the result; a count of one means the repeats were
        // ignored.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            views += Intent.ACTION_VIEW.equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, views);
    }

    /**
     * HomeActivity: privacy dialog (accept stores it), device registration (token saved), the update dialog (Yes opens
     * the apk), the join dialog's group link, the four buttons through the interstitial.
     */
    @Test
    public void homeActivity() throws Exception {
        // The "ddd" value "x" is expected back as the extra "abc" on each of the four screens
        // opened at the end.
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("ddd", "x"));
        assertTrue("privacy", Steps.idleUntil(() -> alert("Política de Privacidad") != null, 15000));
        alert("Política de Privacidad").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Registration is done once "tk" leaves its "-" default, meaning a token was stored.
        assertTrue("registered", Steps.idleUntil(() -> !"-".equals(PreferenceManager.getDefaultSharedPreferences(home).getString("tk", "-")), 15000));
        assertEquals("si", PreferenceManager.getDefaultSharedPreferences(home).getString("POLITICA", "no"));
        // Params of the first recorded lstk.php request: "did" must be the device id set in setUp
        // and "ipv" the loopback address.
        JSONObject sent = new JSONArray(Steps.backend("requests?path=lstk.php")).getJSONObject(0).getJSONObject("params");
        assertEquals("a7a7a7a7a7a7a7a7", sent.getString("did"));
        assertEquals("127.0.0.1", sent.getString("ipv"));

        assertTrue("update", Steps.idleUntil(() -> alert("Nueva versión disponible") != null, 15000));
        assertTrue(shadowOf(alert("Nueva versión disponible")).getMessage().toString().contains("Nueva versión: 2.0"));
        alert("Nueva versión disponible").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("apk", opens(home, "https://cdn.backend.example/app.apk"));
        // Pops the apk intent so the next opens call sees the group link instead of this
        // still-queued one.
        shadowOf(home).getNextStartedActivity(); // the apk: next comes the group link

        home.findViewById(R.id.btnUnirme).performClick();
        // The latest dialog is the join dialog that btnUnirme just opened; its Telegram button is
        // found by label.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Telegram").performClick();
        assertTrue("group link", opens(home, "https://cdn.backend.example/info.html#telegram"));

        // labels and screens are paired by index: each button label must lead to the screen at the
        // same position.
        String[] labels = {"TV en vivo", "Películas", "Series", "Radio"};
        Class<?>[] screens = {NavigationDrawerActivity.class, NavigationPeliculasActivity.class, SeriesActivity.class, RadioActivity.class};
        for (int i = 0; i < labels.length; i++) {
            button(home.getWindow().getDecorView(), labels[i]).performClick();
            // awaitStarted consumes and skips the interstitial's starts, returning only the
            // expected screen's intent.
            Intent next = Steps.awaitStarted(screens[i], 15000);
            assertNotNull(labels[i], next);
            assertEquals("x", next.getStringExtra("abc"));
        }
    }

    /** Movies: tabs by list and genre, the start message, a drawer item opens Series through the interstitial. */
    @Test
    public void peliculasTabsMessageAndDrawer() {
        NavigationPeliculasActivity screen = start(NavigationPeliculasActivity.class, new Intent().putExtra("publi", "si"));
        TabLayout tabs = screen.findViewById(R.id.tabs_p);
        // Five tabs: the genre tabs sit at indexes 3 and 4, each with its film count in
        // parentheses.
        assertTrue("tabs", Steps.idleUntil(() -> tabs.getTabCount() == 5, 15000));
        assertEquals("Drama (2)", tabs.getTabAt(3).getText().toString());
        assertEquals("Acción (2)", tabs.getTabAt(4).getText().toString());
        // The start message is a toast, so it is matched against the latest toast text.
        assertTrue("start message", Steps.idleUntil(() -> "Nuevas películas cada semana".equals(ShadowToast.getTextOfLatestToast()), 15000));
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_serie, 0);
        assertNotNull("series", Steps.awaitStarted(SeriesActivity.class, 15000));
    }

    /** Series: tabs, the start message, a drawer item opens Radio through the interstitial. */
    @Test
    public void seriesTabsMessageAndDrawer() {
        // Started with an empty intent, without the "publi" extra the movies test passes.
        SeriesActivity screen = start(SeriesActivity.class, new Intent());
        TabLayout tabs = screen.findViewById(R.id.tabs_s);
        assertTrue("tabs", Steps.idleUntil(() -> tabs.getTabCount() == 3, 15000));
        // The first tab is "todas" with the total count, followed by one tab per genre.
        assertEquals("todas (2)", tabs.getTabAt(0).getText().toString());
        assertEquals("Drama (1)", tabs.getTabAt(1).getText().toString());
        assertTrue("start message", Steps.idleUntil(() -> "Nuevas series cada semana".equals(ShadowToast.getTextOfLatestToast()), 15000));
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_radio, 0);
        assertNotNull("radio", Steps.awaitStarted(RadioActivity.class, 15000));
    }

    /** TV: the live channels' tabs under the toolbar. */
    @Test
    public void tvScreenShowsLiveTabs() {
        NavigationDrawerActivity screen = start(NavigationDrawerActivity.class, new Intent().putExtra("abc", "x"));
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        // The loading texts tick every 500 ms of the looper's clock before the channels are asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("tabs", Steps.idleUntil(() -> tabs.getTabCount() == 4, 15000));
        assertEquals("todos", tabs.getTabAt(1).getText().toString());
    }

    /** Apoya: five rewarded videos counted, then thanks; PayPal opens Donaciones. */
    @Test
    public void apoyaVideosAndPaypal() {
        // Set before the screen starts so its rewarded ad is created with this load result;
        // tearDown puts 3 back.
        RewardedVideoAd.testLoadResult = -1;
        Apoya screen = start(Apoya.class, new Intent());
        View root = screen.getWindow().getDecorView();
        button(root, "Ver un video").performClick();
        for (int i = 1; i <= 5; i++) {
            // Each close callback on the last-created ad counts one video: closes one to four
            // toast "Video i/5", the fifth shows the thanks.
            RewardedVideoAd.last.getRewardedVideoAdListener().onRewardedVideoAdClosed();
            assertEquals(i < 5 ? "Video " + i + "/5 \uD83D\uDE01" : "Muchas Gracias! \uD83D\uDE01", ShadowToast.getTextOfLatestToast());
        }
        button(root, "Donar con PayPal").performClick();
        // The very next started activity is Donaciones, so PayPal opens it directly without an
        // interstitial.
        assertEquals(DonacionesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The plain pages: each shows its server-provided link or the page it was given. */
    @Test
    public void plainScreensShowTheirPages() {
        AcercaDeActivity about = start(AcercaDeActivity.class, new Intent());
        button(about.getWindow().getDecorView(), "Política de privacidad").performClick();
        // The policy button views a link taken from the server's info page.
        assertTrue("policy", opens(about, "https://cdn.backend.example/info.html#politica"));

        WebView page = start(DonacionesActivity.class, new Intent()).findViewById(R.id.webView);
        // The donations page URL arrives from the backend asynchronously, so the last loaded URL
        // is polled for.
        assertTrue("donations page", Steps.idleUntil(() -> "https://cdn.backend.example/info.html#apoyo".equals(shadowOf(page).getLastLoadedUrl()), 15000));

        String url = "https://cdn.backend.example/ban.html";
        WebView web = start(WebPlayerActivity.class, new Intent().putExtra("url", url)).findViewById(R.id.webView);
        // Checked right after start without idling, so WebPlayerActivity loads its "url" extra
        // during setup.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(url, shadowOf((WebView) start(BanPublicidadActivity.class, new Intent().putExtra("url", url)).findViewById(R.id.webview)).getLastLoadedUrl());

        // NewHome is only checked to build and inflate its cover view.
        assertNotNull(start(NewHome.class, new Intent()).findViewById(R.id.cover));
    }
}
