/*
 * Turns single taps on a RecyclerView's children into callback calls carrying the tapped child and
 * its adapter position. Each touch event passes through a GestureDetector, and only the event that
 * ends a single tap gets through to the callback.
 */
package com.sytazo.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps on the items of a RecyclerView, with the tapped view and its adapter position.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View v, int position);
    }

    private ItemClickCallback callback;
    private GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        // onTouchEvent returns true only for the event that completes a single tap, so down, move
        // and fling events never count as a click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, the detector is fed only events that land on a child while
        // a callback is set.
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION comes back when the child's place in the adapter can't be determined,
            // such as during pending adapter updates.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
            }
        }
        // Returning false never intercepts, so scrolling and the children's own touch handling go
        // on as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
