package com.sytazo.interfaces;

/**
 * Callbacks of AppDetailsTask: status is "1" when the answer was read, success and message come
 * from the server ("-1" marks an app the server refuses).
 */
public interface AppDetailsListener {
    void onStart();

    /**
     * When status is "0", success and message may still hold their defaults "0" and "".
     */
    void onEnd(String status, String success, String message);
}
