package com.miberen.pro;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** A message that the user cannot cancel: it stays until dismiss() is called. */
public class MD3AlertDialog {

    private final AlertDialog dialog;

    public MD3AlertDialog(Context context, String message) {
        // Built once, so show and dismiss act on the same dialog; back and outside taps cannot
        // close it.
        dialog = new MaterialAlertDialogBuilder(context).setMessage(message).setCancelable(false).create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
