/*
 * Requests the user's profile in the background and records it in the shared
 * AppConfig.currentUser. onStart is called before the request, and fetchData builds a UserInfo
 * from each QUOTES_DIARY entry. onEnd then receives only the parse outcome, success and message,
 * so listeners that need the profile read the shared field once onEnd fires.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.items.UserInfo;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.HttpUtils;

/**
 * Loads the user profile and stores it globally in AppConfig.currentUser instead of passing it
 * through the callback.
 */
public class ProfileTask extends AsyncTask<String, String, String> {

    private LikeResultListener callback;

    private RequestBody requestBody;

    /**
     * message is not read from the response in this task, so onEnd receives the empty string.
     */
    private String success = "0";
    private String message = "";

    public ProfileTask(LikeResultListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        try {
            // Any exception from the request or from parsing is caught below and reported as "0".
            String result = HttpUtils.request(url, requestBody);

            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            for (int j = 0; j < result_array.length(); j++) {
                JSONObject ji = result_array.getJSONObject(j);
                this.success = ji.getString("success");
                // getString requires user_id here, and name, email and phone below; a missing key
                // throws before currentUser is replaced for that entry.
                String user_id = ji.getString("user_id");
                if (user_id != null) {
                    // The profile is built and assigned on the worker thread, before onEnd runs on
                    // the main thread.
                    String name = ji.getString("name");
                    String email = ji.getString("email");
                    String phone = ji.getString("phone");
                    // Each entry replaces AppConfig.currentUser, so the last entry's profile is
                    // kept.
                    AppConfig.currentUser = new UserInfo(user_id, name, email, phone);
                } else {
                    this.success = "0";
                }
            }

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            // AppConfig.currentUser may already have been replaced before a later failure produced
            // "0".
            return "0";
        }
    }

    @Override
    protected String doInBackground(final String... params) {
        return fetchData(params);
    }

    protected void deliverResult(String result) {
        // AppConfig.currentUser is already set when this runs, because fetchData has completed
        // first.
        callback.onEnd(result, this.success, this.message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute(){
        callback.onStart();
        super.onPreExecute();
    }

}
