package com.veldavex.sdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class Dialogs {
    /**
     * A message dialog with an OK button; the context must be an activity for it to show.
     */
    public static Dialog getInfoDialog(Context context, String title, String message) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static void show(Dialog dialog) {
        dialog.show();
    }
}
