package com.sytazo.interfaces;

/**
 * Callbacks of LoginTask; userId and name are filled when the login succeeded.
 */
public interface LoginListener {
    void onStart();

    void onEnd(String status, String success, String message, String userId, String name);
}
