package com.sytazo.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a prepared form to the web service and returns the answer's text.
 */
public class HttpUtils {

    /**
     * One shared client reuses connections for every call. It allows 30 seconds to connect and 60
     * for each read or write.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Sends body by POST to AppConfig.SERVER_URL plus the path of url, so
     * "https://quotes-service.example/php_web_services/api.php" goes to
     * SERVER_URL + "php_web_services/api.php". Returns "" when the call fails.
     */
    public static String request(String url, RequestBody body) {
        Request request = new Request.Builder()
                .url(serverUrl(url))
                .post(body)
                .build();
        // try-with-resources closes the response. Any HTTP status comes back as its body text;
        // only an IOException gives "".
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String serverUrl(String url) {
        // substring(1) drops the path's leading slash. The query and fragment of url are not
        // carried over.
        String path = HttpUrl.parse(url).encodedPath().substring(1);
        String server = AppConfig.SERVER_URL;
        // This keeps exactly one slash between SERVER_URL and the path, whether or not SERVER_URL
        // ends with one.
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        return server + path;
    }
}
