package com.sytazo.interfaces;

/**
 * Callbacks of the tasks that only report the server's success flag and message.
 */
public interface LikeResultListener {
    void onStart();

    void onEnd(String status, String success, String message);
}
