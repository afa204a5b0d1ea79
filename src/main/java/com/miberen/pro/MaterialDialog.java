/*
 * Chains setMessage and setButton1 on one builder; show then creates and shows a dialog from it, a
 * new one on each call.
 */
package com.miberen.pro;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** A dialog with a message and one button, which is the only way out of it. */
public class MaterialDialog {

    private final MaterialAlertDialogBuilder builder;

    public MaterialDialog(Context context) {
        builder = new MaterialAlertDialogBuilder(context);
        builder.setCancelable(false);
    }

    public MaterialDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public MaterialDialog setButton1(String text, View.OnClickListener listener) {
        // Here which is BUTTON_POSITIVE, so the listener gets the dialog's positive button as its
        // view.
        builder.setPositiveButton(text, (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which)));
        return this;
    }

    public void show() {
        builder.show();
    }
}
