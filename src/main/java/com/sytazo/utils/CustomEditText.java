package com.sytazo.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that reports key events reaching it before the keyboard (such as Back closing the
 * keyboard) to a listener.
 */
public class CustomEditText extends AppCompatEditText {

    public interface KeyImeChangeListener {
        void onKeyImeChanged(int keyCode, KeyEvent event);
    }

    private KeyImeChangeListener keyImeChangeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        this.keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is passed on, so one key press reports once rather than twice.
        if (keyImeChangeListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyImeChangeListener.onKeyImeChanged(keyCode, event);
        }
        // The event still goes on to default handling, so Back still closes the keyboard; the
        // listener cannot consume it.
        return super.onKeyPreIme(keyCode, event);
    }
}
