/*
 * Prints and logs the Firebase instance-id token each time it is refreshed; this class neither
 * stores the token nor sends it anywhere.
 */
package com.app.player.lts.Class;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MiFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        System.out.println("el token es: " + token);
        Log.d("TVLOT", "Token: " + token);

    }


}
