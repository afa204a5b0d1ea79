// Part of the EasyFloat stand-in (see EasyFloat.java): the overlay permission.
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

/**
 * Asks through the system overlay-settings screen and reports on the first resume after a pause,
 * where EasyFloat instead waits for a helper fragment's activity result.
 */
public class PermissionUtils {

    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Opens the overlay-permission screen; back in the activity, reports whether it is granted. */
    public static void requestPermission(Activity activity, OnPermissionResult result) {
        ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
            private boolean left;

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    left = true;
                } else if (event == Lifecycle.Event.ON_RESUME && left) {
                    source.getLifecycle().removeObserver(this);
                    result.permissionResult(checkPermission(activity));
                }
            }
        });
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
