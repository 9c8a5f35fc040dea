/*
 * Fetches the app's details from the web service in the background. onPreExecute calls the
 * listener's onStart on the UI thread, then doInBackground runs fetchData. fetchData posts
 * requestBody through HttpUtils and reads each entry of the answer's QUOTES_DIARY array.
 * onPostExecute passes the outcome, the success flag and the message to onEnd. Each details entry
 * replaces the shared AppConfig.appDetails before the listener hears anything.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.AppDetailsListener;
import com.sytazo.items.AppDetails;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.HttpUtils;

/**
 * Loads the app details into AppConfig.appDetails and reports the server's success flag and
 * message; the result string is "1" when the response parsed and "0" when anything threw.
 */
public class AppDetailsTask extends AsyncTask<String, String, String> {

    private AppDetailsListener callback;

    private RequestBody requestBody;

    /**
     * These keep their defaults unless a status entry is read. An answer holding only details
     * therefore reports result "1" with success "0" and an empty message.
     */
    private String success = "0";
    private String message = "";

    public AppDetailsTask(AppDetailsListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        try {
            // HttpUtils returns "" when the call fails. new JSONObject("") throws, so a network
            // failure ends as "0".
            String result = HttpUtils.request(url, requestBody);

            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            // Entries are handled in order, so the last status entry and the last details entry
            // win.
            for (int j = 0; j < result_array.length(); j++) {
                JSONObject ji = result_array.getJSONObject(j);
                // An entry with "success" is a status record (such as "-1" for a refused app);
                // any other entry holds the details.
                if (ji.has("success")) {
                    this.success = ji.getString("success");
                    this.message = ji.optString("msg", "");
                } else {
                    // Only app_name is required here. If it is missing, getString throws and the
                    // task reports "0", even when an earlier entry already set the status or the
                    // details.
                    AppConfig.appDetails = new AppDetails(
                            ji.getString("app_name"),
                            ji.optString("app_logo", ""),
                            ji.optString("app_description", ""),
                            ji.optString("app_version", ""),
                            ji.optString("app_company", ""),
                            ji.optString("app_contact", ""),
                            ji.optString("app_email", ""),
                            ji.optString("app_website", ""),
                            ji.optString("app_extra_info", ""),
                            ji.optString("app_rating_text", ""),
                            Boolean.parseBoolean(ji.optString("banner_ad", "false")));
                }
            }

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected String doInBackground(final String... params) {
        return fetchData(params);
    }

    protected void deliverResult(String result) {
        callback.onEnd(result, this.success, this.message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute(){
        // onStart runs on the UI thread before doInBackground begins.
        callback.onStart();
        super.onPreExecute();
    }

}
