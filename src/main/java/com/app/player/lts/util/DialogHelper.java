package com.app.player.lts.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Muestra un Dialogo con un titulo y un mensaje. A este se le asigna un boton con texto OK que tiene por accion, el cierre de ese mismo Dialogo
 */

public class DialogHelper {
    /**
     * Each call builds and shows a new dialog and keeps nothing, so repeated calls stack dialogs
     * instead of reusing one.
     */
    public void showDialog(Context context, String title, String message) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialogBuilder.create().show();
    }
}
