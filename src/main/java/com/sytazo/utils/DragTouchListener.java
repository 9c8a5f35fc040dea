/*
 * Moves a view so it follows the finger, keeping the point where it was grabbed under the finger.
 */
package com.sytazo.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a view around with a finger.
 */
public class DragTouchListener implements View.OnTouchListener {

    private View view;
    private float offsetX, offsetY;

    public DragTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used because the view itself moves. For example, with
                // view x 100 and raw x 250 the offset is -150, and a move to raw x 300 puts the
                // view at 150.
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setX(event.getRawX() + offsetX);
                view.setY(event.getRawY() + offsetY);
                return true;
            // Releases and all other actions return false, leaving them unconsumed.
            default:
                return false;
        }
    }
}
