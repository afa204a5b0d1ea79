package com.miberen.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: does the host's part for main and prints what the screen holds once the server has
 * answered. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRun {

    @Test
    public void run() throws InterruptedException {
        // setup() runs create, start and resume, so main's requests have gone out by now.
        main activity = Robolectric.buildActivity(main.class).setup().get();
        // The server answers on OkHttp's thread; main posts with 2 s and 3 s delays.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null || activity.isFinishing());
        // Runs past main's 3 s delay so delayed dialogs and toasts are on screen.
        idleFor(Duration.ofSeconds(4));

        System.out.println("WebView: " + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        System.out.println("progress bar visible: " + activity.findViewById(R.id.lineprogress).isShown());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs remain in the shown list, so only those still showing are printed.
            if (dialog.isShowing()) {
                String text = "dialog: " + message(dialog);
                for (int id : new int[] {android.R.id.button1, android.R.id.button2}) {
                    TextView button = dialog.findViewById(id);
                    // A missing or hidden button adds nothing; a shown one adds its label in
                    // brackets.
                    text += button != null && button.isShown() ? " [" + button.getText() + "]" : "";
                }
                System.out.println(text);
            }
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Each call takes one intent off the queue, so this prints every started activity in
        // order.
        for (String started; (started = started(activity)) != null; ) {
            System.out.println("started: " + started);
        }
        System.out.println("finishing: " + activity.isFinishing());
    }

    /** Idles the main looper a tenth of a second at a time until done holds, 5 s at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 50 rounds of 100 ms make the 5 s; sleeping lets OkHttp's thread post before the looper
        // runs what is due.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idleFor(Duration.ZERO);
        }
    }

    static void idleFor(Duration time) {
        // Runs what is due within time on the paused main looper and moves its clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The action and data of the next activity that activity started, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    static String message(Dialog dialog) {
        // Throws when the dialog has no message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest dialog and gives the dialog's message. */
    static String press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling after the click lets posted dismissal and callbacks run before the message is
        // read.
        dialog.getButton(button).performClick();
        idleFor(Duration.ZERO);
        return message(dialog);
    }
}
