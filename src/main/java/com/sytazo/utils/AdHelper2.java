/*
 * Tracks the soft keyboard's height for one activity. start registers this object once, on the
 * content view's layout observer. Each layout pass then measures the hidden part of the screen and
 * reports only changes to the KeyboardListener. close unregisters it and drops the listener, so
 * start can attach it again.
 */
package com.sytazo.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sytazo.interfaces.KeyboardListener;

/**
 * Watches the soft keyboard of an activity: after start() every layout pass compares the visible
 * part of the window with the screen and reports a changed keyboard height (0 when closed) to
 * the KeyboardListener.
 */
public class AdHelper2 implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private View contentView;
    private KeyboardListener keyboardListener;
    /**
     * The starting value of -1 makes the first layout pass always report, even a height of 0.
     */
    private int lastHeight = -1;

    public AdHelper2(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // The null check keeps repeated start calls from registering the listener twice.
        if (contentView == null) {
            contentView = activity.findViewById(android.R.id.content);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void close() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            contentView = null;
        }
        keyboardListener = null;
    }

    @Override
    public void onGlobalLayout() {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        // The keyboard height is the screen height minus the bottom of the visible frame, for
        // example 1920 - 1200 = 720. It is clamped to 0 when the visible bottom reaches past the
        // screen height.
        int height = Math.max(0, screen.y - visible.bottom);
        if (height != lastHeight) {
            lastHeight = height;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
            }
        }
    }
}
