/*
 * Covers HomePlayerActivity's first start: the privacy policy dialog, device registration through
 * lstk.php, the ss_Main.php page shown in an InfoFragment, Firebase topic subscription, and
 * navigation by drawer and back key. start builds a fresh activity each time. press clicks a
 * dialog button and drains the main looper, because the dialog hands the click to its listener as
 * a posted message. The ban test covers the other outcome of registration, where
 * BanPublicidadActivity opens with the page named in the reply.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import com.app.player.lts.Class.BanPublicidadActivity;
import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts.fragment.LiveFragment;
import com.google.firebase.messaging.FirebaseMessaging;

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
import java.util.HashSet;

/** HomePlayerActivity (registration, browser page, topics, privacy policy, back, drawer). */
@RunWith(RobolectricTestRunner.class)
public class HomePlayerTest {
    /**
     * Device id given to Steps, then checked as the did param of registration and used in the ban
     * rule.
     */
    private static final String DID = "home0000000000d4";

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId(DID);
        // Topics are process-wide FirebaseMessaging state; clearing them keeps one test's
        // subscriptions out of the next.
        FirebaseMessaging.getInstance().getTopics().clear();
    }

    private static HomePlayerActivity start() {
        // An empty Intent, so no extras reach the activity.
        return Robolectric.buildActivity(HomePlayerActivity.class, new Intent()).setup().get();
    }

    /** A dialog button's click: the dialog hands it to its listener through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without draining the looper, the listener would not run before the asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog policyDialog() {
        // getLatestAlertDialog returns whichever dialog showed last, so the title check guards
        // against reading a different one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("policy dialog", dialog);
        assertEquals("Política de Privacidad", String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /**
     * First start: the device registers and keeps its token, the policy is accepted (stored, then the page is
     * loaded with the token), the browser page shows, the four topics once; drawer items and back.
     */
    @Test
    public void homeRegistersShowsPageAndNavigates() throws Exception {
        HomePlayerActivity home = start();
        press(policyDialog(), DialogInterface.BUTTON_POSITIVE);
        // Accepting stores POLITICA as "si" at once; declinedPolicyFinishes expects the "no"
        // default to remain.
        assertEquals("si", Steps.prefs().getString("POLITICA", "no"));
        // tk is saved only once registration replies, so the test idles until it differs from the
        // "-" default.
        assertTrue("token saved", Steps.idleUntil(() -> !Steps.prefs().getString("tk", "-").equals("-"), 15000));
        String tk = Steps.prefs().getString("tk", "-");
        JSONObject lstk = new JSONArray(Steps.backend("requests?path=lstk.php")).getJSONObject(0).getJSONObject("params");
        assertEquals(DID, lstk.getString("did"));
        assertEquals("127.0.0.1", lstk.getString("ipv"));
        assertTrue("page loaded with the token", Steps.idleUntil(() -> {
            JSONArray main = Steps.requests("ss_Main.php");
            // Exactly two page requests are awaited, and only the second is checked for the saved
            // token.
            return main.length() == 2 && tk.equals(main.optJSONObject(1).optJSONObject("params").optString("tk"));
        }, 15000));
        // Both page replies shown (the one after the policy on the back stack) before the drawer is used.
        assertTrue("browser page", Steps.idleUntil(() -> Steps.shown(home) instanceof InfoFragment
                && home.getSupportFragmentManager().getBackStackEntryCount() == 1, 15000));
        assertEquals("https://cdn.backend.example/inicio.html", Steps.shown(home).getArguments().getString("url"));
        // All four topics are subscribed after the first start.
        assertEquals(new HashSet<>(Arrays.asList("all", "eventos", "peliculas", "series")), FirebaseMessaging.getInstance().getTopics());

        // Topics are subscribed once: a later start does not bring back one the user turned off.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("eventos");
        // A second activity starts in the same process; the first home stays in use for the drawer
        // steps below.
        start();
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("eventos"));

        // Drawer item -> its fragment; back closes the drawer, then pops, then asks to exit.
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_live, 0);
        // idleUntil's result is ignored here, so the assertTrue after it gives the failure.
        Steps.idleUntil(() -> Steps.shown(home) instanceof LiveFragment, 5000);
        assertTrue(Steps.shown(home) instanceof LiveFragment);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is open at once; closing it by back does
        // animate, so the loop calls computeScroll to step the slide.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        Steps.idleUntil(() -> {
            drawer.computeScroll(); // the closing slide steps on each frame
            return !drawer.isDrawerOpen(GravityCompat.START);
        }, 3000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(Steps.shown(home) instanceof LiveFragment);
        // The second back pops the live screen, leaving one entry on the back stack.
        home.onBackPressed();
        Steps.idleUntil(() -> Steps.shown(home) instanceof InfoFragment, 3000);
        assertTrue(Steps.shown(home) instanceof InfoFragment);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        // The third back pops that last entry; after the looper drains, the fourth back has
        // nothing to pop and asks to exit.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Deseas salir de la app?", String.valueOf(shadowOf(exit).getMessage()));
        // The negative button of the exit dialog is the one that finishes the activity.
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    /** Declining the policy closes the app and stores nothing. */
    @Test
    public void declinedPolicyFinishes() {
        HomePlayerActivity home = start();
        press(policyDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertEquals("Debes aceptar la política para usar la app", ShadowToast.getTextOfLatestToast());
        assertEquals("no", Steps.prefs().getString("POLITICA", "no"));
    }

    /** A device id the server bans at registration -> BanPublicidadActivity shows the page from the reply. */
    @Test
    public void bannedDeviceGetsBanPage() {
        // The backend bans this did at registration.
        Steps.backend("ban?did=" + DID);
        HomePlayerActivity home = start();
        Intent ban = Steps.awaitStarted(BanPublicidadActivity.class, 15000);
        assertNotNull("ban screen", ban);
        // Home finishes once the ban screen starts, so back cannot return to it.
        assertTrue(home.isFinishing());
        BanPublicidadActivity screen = Robolectric.buildActivity(BanPublicidadActivity.class, ban).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        assertEquals("https://cdn.backend.example/ban.html", shadowOf(page).getLastLoadedUrl());
    }
}
