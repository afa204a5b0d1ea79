// Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry here serves: shows a
// layout as an overlay window through the WindowManager, keeps it under its tag, and moves or
// removes it on request. ALL_TIME is the one show pattern; hasEditText makes the window focusable
// for the keyboard. No dragging of its own; only what the app calls.
package com.lzf.easyfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {

    private static final Map<String, EasyFloat> shown = new HashMap<>();

    private final Context context;
    private final WindowManager windowManager;
    private int layoutId;
    private int gravity;
    private boolean hasEditText;
    private String tag;
    private OnFloatCallbacks callbacks;
    private View view;
    private WindowManager.LayoutParams params;

    private EasyFloat(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static EasyFloat with(Context context) {
        return new EasyFloat(context);
    }

    public EasyFloat setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public EasyFloat setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyFloat setDragEnable(boolean dragEnable) {
        return this;
    }

    public EasyFloat setShowPattern(ShowPattern showPattern) {
        return this;
    }

    public EasyFloat hasEditText(boolean hasEditText) {
        this.hasEditText = hasEditText;
        return this;
    }

    public EasyFloat setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public EasyFloat registerCallbacks(OnFloatCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public void show() {
        view = LayoutInflater.from(context).inflate(layoutId, null);
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                hasEditText ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        windowManager.addView(view, params);
        // A second show under a tag that is already shown replaces the map entry and adds another
        // view in this stub. The library instead refuses a repeated tag and reports failure
        // through createdResult.
        shown.put(tag, this);
        callbacks.createdResult(true, null, view);
        callbacks.show(view);
    }

    public static boolean isShow(String tag) {
        return shown.containsKey(tag);
    }

    public static void dismiss(String tag) {
        dismiss(tag, false);
    }

    /**
     * The force flag is ignored in this stub, which removes the view at once. Without force, the
     * library plays the window's exit animation first.
     */
    public static void dismiss(String tag, boolean force) {
        EasyFloat floatWindow = shown.remove(tag);
        if (floatWindow != null) {
            floatWindow.windowManager.removeView(floatWindow.view);
            floatWindow.callbacks.dismiss();
        }
    }

    public static void updateFloat(String tag, int x, int y) {
        EasyFloat floatWindow = shown.get(tag);
        if (floatWindow != null) {
            floatWindow.params.x = x;
            floatWindow.params.y = y;
            floatWindow.windowManager.updateViewLayout(floatWindow.view, floatWindow.params);
        }
    }
}
