/*
 * For each received push message, sends a GET to a fixed path on the server before showing
 * anything. A reply beginning "0," opens the Baneada screen with the second field as "url".
 * Otherwise the message's "destino" data value picks the target activity, and a high-priority
 * notification with the message's title and body opens it. Each notification uses id 0, so a new
 * one replaces the previous. Requests go through the queue shared with HomePlayerActivity, and a
 * failed request shows nothing.
 */
package com.app.player.lts.Class;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.player.lts.R;
import com.app.player.lts_player.Other.Baneada;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MiFirebaseMessagingService extends FirebaseMessagingService {




    /**
     * Both parameters are captured by the response listener and read only when the server replies,
     * after the check.
     */
    private void showNotification(final RemoteMessage.Notification notificacion, final Map<String,String> data){

        RequestQueue queue = HomePlayerActivity.getQueue(this);
        String url = getString(R.string.urlServer)+"banltsplayerv1-0";
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.startsWith("0,")){  //baneada

                    Intent banIntent = new Intent(MiFirebaseMessagingService.this,Baneada.class);
                    banIntent.putExtra("url",response.split(",")[1]);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    banIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(banIntent);
                }else{
                    try {
                        final Intent intent;

                        // A switch on a null String throws, so a message without "destino" falls
                        // into the catch, which logs it, and no notification appears.
                        switch (data.get("destino")){

                            case "eventos":
                                intent =new Intent(MiFirebaseMessagingService.this,EventosActivity.class);
                                break;

                            case "peliculas":
                                intent =new Intent(MiFirebaseMessagingService.this,NavigationPeliculasActivity.class);
                                break;

                            case "series":
                                intent =new Intent(MiFirebaseMessagingService.this,SeriesActivity.class);
                                break;

                            // Passes the message's "msg" data value as the "info" extra that
                            // InfoActivity displays.
                            case "info":
                                intent =new Intent(MiFirebaseMessagingService.this,InfoActivity.class);
                                intent.putExtra("info",data.get("msg"));
                                break;
                            case "television":
                                intent = new Intent(MiFirebaseMessagingService.this,NavigationDrawerActivity.class);
                                break;


                            // Used for any "destino" value not listed above, including an empty
                            // string.
                            default:

                                intent = new Intent(MiFirebaseMessagingService.this, HomePlayerActivity.class);
                                break;




                        }
                        // Every target receives "publi" = "si". CLEAR_TOP removes activities above
                        // the target if it is already in the task.
                        intent.putExtra("publi","si");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_ONE_SHOT lets this pending intent be sent only once.
                        PendingIntent diferirLanzamiento = PendingIntent.getActivity(MiFirebaseMessagingService.this, 0, intent,
                                PendingIntent.FLAG_ONE_SHOT);
                        //Configuración del sonido de la notificación
                        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        //Creación de la notificación
                        NotificationCompat.Builder notificacionSimple = new NotificationCompat.Builder(MiFirebaseMessagingService.this)
                                .setSmallIcon(R.drawable.iconnotification)
                                .setContentTitle(notificacion.getTitle())
                                .setContentText(notificacion.getBody())
                                .setAutoCancel(true)
                                .setSound(sonido)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(diferirLanzamiento);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // The fixed id 0 means a newer notification overwrites the one currently
                        // shown.
                        notificationManager.notify(0,notificacionSimple.build());


                    } catch (Exception e) { Log.e("LTSPLAYER", "No se pudo mostrar la notificación", e); }

                }

            }

        }, new Response.ErrorListener() {
            // On a request failure neither the ban screen nor the notification appears.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        queue.add(sr);

    }


    /**
     * Only prints the new token; it is not saved or sent.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("su token es: "+token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("LTSPLAYER", "Mensaje recibido de: "+ remoteMessage.getFrom());
        System.out.println("Mensaje recibido en fire");
        // getNotification() is null for data-only messages, which also ends in the logging catch in
        // showNotification.
        showNotification(remoteMessage.getNotification(),remoteMessage.getData());

    }

    }
