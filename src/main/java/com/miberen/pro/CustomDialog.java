package com.miberen.pro;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** The server's announcement: its text with two buttons, each opening its link in the browser. */
public class CustomDialog {

    /**
     * Positive opens btnaLink and negative opens btnbLink; back or an outside tap closes it
     * without opening either.
     */
    public static void show(Context context, String text, String btnaName, String btnaLink, String btnbName, String btnbLink) {
        new MaterialAlertDialogBuilder(context)
                .setMessage(text)
                .setPositiveButton(btnaName, (dialog, which) -> BrowserUtils.openInSystemBrowser(context, btnaLink))
                .setNegativeButton(btnbName, (dialog, which) -> BrowserUtils.openInSystemBrowser(context, btnbLink))
                .show();
    }
}
