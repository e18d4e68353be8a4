/*
 * Exercises the push path: receive builds MiFirebaseMessagingService and hands it a message with a
 * "destino", a "msg" text and a notification title and body. Each test then checks one outcome: a
 * notification whose saved intent opens the named screen, the ban screen instead of a notification
 * for a banned address, or the token logged by the instance id service. setUp resets the backend,
 * sets a device id, loads the params and keeps the NotificationManager so notifications can be
 * counted.
 */
package com.app.player.lts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.app.player.lts.Class.InfoActivity;
import com.app.player.lts.Class.MiFirebaseInstanceIdService;
import com.app.player.lts.Class.MiFirebaseMessagingService;
import com.app.player.lts_player.Other.Baneada;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** A push message becomes a notification opening the screen it names, unless the device is banned; the token is logged. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Steps.backend("reset");
        Steps.deviceId("f1f1f1f1f1f1f1f1");
        StoredParams.load();
        // Fetched per test so the shadow's notification list reflects only this test.
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void receive(String destino) {
        Map<String, String> data = new HashMap<>();
        data.put("destino", destino);
        data.put("msg", "Mantenimiento el domingo");
        // Built through Robolectric so the service has a context; onMessageReceived is then called
        // directly on the test thread.
        Robolectric.buildService(MiFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/all", data, new RemoteMessage.Notification("Aviso", "Hay novedades")));
    }

    /** "info": after the ban check, a notification whose intent opens InfoActivity with the message, which shows it. */
    @Test
    public void messageOpensNamedScreen() throws Exception {
        receive("info");
        // Exactly one notification, posted only after the ban check answers.
        assertTrue("notified", Steps.idleUntil(() -> shadowOf(notifications).size() == 1, 15000));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Aviso", shadowOf(shown).getContentTitle().toString());
        // getSavedIntent exposes the PendingIntent's intent so the screen can be launched by hand
        // below.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(InfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("si", open.getStringExtra("publi"));
        // Launching InfoActivity from that intent must show the pushed "msg" text in R.id.info.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, open).setup().get();
        assertEquals("Mantenimiento el domingo", ((TextView) info.findViewById(R.id.info)).getText().toString());
        // The ban check was asked exactly once for this message.
        assertEquals(1, new JSONArray(Steps.backend("requests?path=banltsplayerv1-0")).length());
    }

    /** A banned address gets Baneada with the ban page, and no notification. */
    @Test
    public void bannedDeviceGetsBanScreenNotNotification() {
        // Bans the loopback address, which is the address the app reports from Robolectric.
        Steps.backend("ban?ip=127.0.0.1");
        receive("eventos");
        Intent ban = Steps.awaitStarted(Baneada.class, 15000);
        assertNotNull("ban screen", ban);
        // The ban screen gets the ban page as its "url" extra.
        assertEquals("https://cdn.backend.example/ban.html", ban.getStringExtra("url"));
        // No notification at all, so a ban replaces the notification rather than adding to it.
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The instance id service logs the install's token. */
    @Test
    public void tokenRefreshLogsToken() {
        Robolectric.buildService(MiFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // The first log entry under tag "TVLOT" must be "Token: " followed by the current instance
        // id token.
        assertEquals("Token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("TVLOT").get(0).msg);
    }
}
