package com.sytazo.utils;

import com.sytazo.items.AppDetails;
import com.sytazo.items.UserInfo;

/**
 * App-wide settings and state.
 */
public class AppConfig {

    /**
     * The quotes web service. Not final: HttpUtils sends every call here, so tests and the start
     * point it at the stand-in server.
     */
    public static String SERVER_URL = "https://quotes-service.example/";

    /**
     * These are process-wide statics and are lost when the process dies.
     * AppStartup.restoreAppDetails brings appDetails back.
     */
    public static boolean isLogged = false;
    public static UserInfo currentUser;
    public static AppDetails appDetails;

    public static boolean isFromPushNoti = false;
    /**
     * The category a push notification asks to open; "0" when there is none.
     */
    public static String pushCid = "0";
    /**
     * This goes with pushCid and stays "" when no notification asked for a category.
     */
    public static String pushCname = "";
}
