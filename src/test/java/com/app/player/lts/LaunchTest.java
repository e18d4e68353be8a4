/*
 * Tests the launcher NewS: it asks the backend whether the device is banned, stores the params
 * reply, runs an interstitial step, then opens HomePlayerActivity or Baneada. Params are stored
 * encrypted under keys "1" to "5" and read back through AppUtils.getStoredValue. The interstitial
 * step is also called directly with showAdThenStart after the backend host is marked down, so the
 * automatic flow stops before reaching it. InterstitialAd exposes a static testLoadResult and last
 * instance, which tearDown sets back to no fill so a loading ad does not carry into the next test.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.util.AesCipher;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts_player.Other.Baneada;
import com.app.player.lts_player.Other.NewS;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher NewS (ban check, params, interstitial step, HomePlayerActivity) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String DID = "news0000000000e5";

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId(DID);
    }

    @After
    public void tearDown() {
        InterstitialAd.testLoadResult = AdRequest.ERROR_CODE_NO_FILL;
    }

    /** Not banned: the params reply is kept under "1".."5" as sent, read back decrypted; then the home screen. */
    @Test
    public void launcherStoresParamsAndOpensHome() throws Exception {
        // After setup the launcher works in the background; the test only waits for the home
        // intent.
        NewS splash = Robolectric.buildActivity(NewS.class).setup().get();
        assertNotNull("home screen", Steps.awaitStarted(HomePlayerActivity.class, 15000));
        assertTrue(splash.isFinishing());

        // The params request carries the device id as did.
        JSONObject asked = Steps.requests("paramlts1-0.php").getJSONObject(0);
        assertEquals(DID, asked.getJSONObject("params").getString("did"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ca-app-pub-3940256099942544~3347511713", AppUtils.getStoredValue("1", context));
        assertEquals("ca-app-pub-3940256099942544/1033173712", AppUtils.getStoredValue("2", context));
        assertEquals("0", AppUtils.getStoredValue("5", context));
        // The plain unit id has 38 characters, so a stored string over 40 shows the value is not
        // kept as plain text.
        assertTrue(Steps.prefs().getString("2", "").length() > 40);
        // Only keys "1" to "5" are written, so "6" reads back null.
        assertNull(AppUtils.getStoredValue("6", context));
    }

    /** A banned address: Baneada shows the page the ban check names; no params are asked for. */
    @Test
    public void bannedDeviceGetsBaneada() throws Exception {
        // The ban rule matches the caller's address, not the device id.
        Steps.backend("ban?ip=127.0.0.1");
        NewS splash = Robolectric.buildActivity(NewS.class).setup().get();
        Intent banned = Steps.awaitStarted(Baneada.class, 15000);
        assertNotNull("ban screen", banned);
        assertTrue(splash.isFinishing());
        Baneada screen = Robolectric.buildActivity(Baneada.class, banned).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("https://cdn.backend.example/ban.html", shadowOf(page).getLastLoadedUrl());
        // A banned launch asks for no params.
        assertEquals(0, Steps.requests("paramlts1-0.php").length());

        // A ban reply that names no page still opens Baneada.
        Steps.set("banUrl", "\"\"");
        Robolectric.buildActivity(NewS.class).setup();
        banned = Steps.awaitStarted(Baneada.class, 15000);
        assertNotNull("ban screen without a page", banned);
        assertEquals("", banned.getStringExtra("url"));
    }

    /**
     * The interstitial step: another unit id stored under "2" -> the "modificada" dialog and no next screen;
     * the test unit with an ad that loads -> the home screen only once the ad is closed.
     */
    @Test
    public void interstitialStepChecksUnitAndWaitsForTheAd() {
        Steps.backend("down?host=backend.example"); // no ban check answer: the step is run by hand
        NewS splash = Robolectric.buildActivity(NewS.class).setup().get();
        Intent home = new Intent(splash, HomePlayerActivity.class);

        // A different unit id is stored encrypted under "2", in the form the app reads back.
        Steps.prefs().edit()
                .putString("2", AesCipher.encrypt("YOUR_AES_KEY_16B", "ca-app-pub-1111111111111111/2222222222").getData()).commit();
        // The step compares the decrypted unit with the expected one; a mismatch shows the dialog
        // and starts nothing.
        splash.showAdThenStart(home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("modified-app dialog", dialog);
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("modificada"));
        // awaitStarted returning null after the short wait shows the home screen was not started.
        assertNull(Steps.awaitStarted(HomePlayerActivity.class, 1500));

        Steps.prefs().edit()
                .putString("2", AesCipher.encrypt("YOUR_AES_KEY_16B", "ca-app-pub-3940256099942544/1033173712").getData()).commit();
        // With -1 the ad loads, so the home screen must wait for it to close.
        InterstitialAd.testLoadResult = -1;
        splash.showAdThenStart(home);
        assertNull(Steps.awaitStarted(HomePlayerActivity.class, 1500));
        // Closing the ad through its listener is what starts the home screen.
        InterstitialAd.last.getAdListener().onAdClosed();
        assertNotNull(Steps.awaitStarted(HomePlayerActivity.class, 1500));
        assertTrue(splash.isFinishing());
    }
}
