package com.sytazo.interfaces;

/**
 * Told by AdHelper2 when the soft keyboard's height changes (0 when it is closed).
 */
public interface KeyboardListener {
    /**
     * orientation is a Configuration.ORIENTATION_* value. This is called only when height differs
     * from the last report.
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
