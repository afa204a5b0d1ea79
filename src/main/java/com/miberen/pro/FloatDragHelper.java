package com.miberen.pro;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lzf.easyfloat.EasyFloat;

/**
 * Moves the floating window tagged tag by the finger's travel on the drag area, once it has passed
 * the touch slop; lifting the finger without having moved is a tap.
 */
public class FloatDragHelper {

    private final String tag;
    private final int touchSlop;
    private View.OnClickListener clickListener;
    // The window's offset from where it was shown; that offset and the finger's place at ACTION_DOWN.
    private int x, y, startX, startY;
    private float downX, downY;
    private boolean dragging;

    public FloatDragHelper(String tag, Activity activity) {
        this.tag = tag;
        // Touch slop in pixels for this display, so the tap threshold scales with density.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void setOnFloatClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public View.OnTouchListener getDragTouchListener() {
        return (v, event) -> {
            int action = event.getActionMasked();
            // Each gesture starts from the window's current offset, so successive drags add up.
            if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                startX = x;
                startY = y;
                dragging = false;
            }
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            // Once past the slop the window follows every move, even back inside it. Down at
            // (100,100), move to (160,140): about 72 px, offset becomes (60,40).
            if (action == MotionEvent.ACTION_MOVE && (dragging || Math.hypot(dx, dy) > touchSlop)) {
                dragging = true;
                // The cast truncates toward zero, dropping fractional travel.
                x = startX + (int) dx;
                y = startY + (int) dy;
                EasyFloat.updateFloat(tag, x, y);
            }
            // True only on DOWN and MOVE; UP, CANCEL and any other action clear it.
            main.isInDragArea = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            if (action == MotionEvent.ACTION_UP && !dragging && clickListener != null) {
                clickListener.onClick(v);
            }
            // Consuming DOWN is what delivers the rest of the gesture here.
            return true;
        };
    }
}
