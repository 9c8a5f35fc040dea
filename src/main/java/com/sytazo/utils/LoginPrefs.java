package com.sytazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytazo.items.UserInfo;

/**
 * The login state kept between starts: first open, remember me, logged in and the saved
 * credentials.
 */
public class LoginPrefs {

    private static final String PREFS_NAME = "login_prefs";
    private static final String KEY_FIRST_OPEN = "first_open";
    private static final String KEY_REMEMBER_ME = "remember_me";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";

    private SharedPreferences prefs;

    public LoginPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isFirstOpen() {
        // Defaults to true, so a fresh install counts as a first open until setFirstOpen(false) is
        // stored.
        return prefs.getBoolean(KEY_FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean firstOpen) {
        prefs.edit().putBoolean(KEY_FIRST_OPEN, firstOpen).apply();
    }

    public boolean isRememberMe() {
        return prefs.getBoolean(KEY_REMEMBER_ME, false);
    }

    public void setRememberMe(boolean rememberMe) {
        prefs.edit().putBoolean(KEY_REMEMBER_ME, rememberMe).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /**
     * Saves the user's email and password for the next start, with the remember-me choice.
     */
    public void setLoginDetails(UserInfo user, boolean rememberMe, String password) {
        // One edit, so email, password and remember-me are stored together; apply() writes in the
        // background and returns at once.
        prefs.edit()
                .putString(KEY_EMAIL, user.getEmail())
                .putString(KEY_PASSWORD, password)
                .putBoolean(KEY_REMEMBER_ME, rememberMe)
                .apply();
    }

    /**
     * The app logs in by itself at start when the user stayed logged in with remember me on.
     */
    public boolean isAutoLogin() {
        // Both flags must hold. Logging out clears only logged_in, so remember me and the saved
        // credentials stay.
        return prefs.getBoolean(KEY_LOGGED_IN, false) && isRememberMe();
    }

    public String getEmail() {
        // Returns "" rather than null when nothing has been saved.
        return prefs.getString(KEY_EMAIL, "");
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }
}
