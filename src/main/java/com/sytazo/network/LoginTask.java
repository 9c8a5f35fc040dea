/*
 * Sends a request to the quotes API in the background and, when the server reports success "1",
 * picks up the returned user id and name. onStart is called on the main thread before the request.
 * onEnd later receives the parse outcome, the success code, the message, the user id and the name.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.LoginListener;
import com.sytazo.utils.HttpUtils;

public class LoginTask extends AsyncTask<String, String, String> {

    private LoginListener callback;

    private RequestBody requestBody;

    /**
     * These stay empty unless some entry reports success "1"; message stays empty when only
     * successful entries arrive.
     */
    private String userId = "";
    private String name = "";
    private String success = "0";
    private String message = "";

    public LoginTask(LoginListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        try {
            String result = HttpUtils.request(url, requestBody);

            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            for (int j = 0; j < result_array.length(); j++) {
                JSONObject ji = result_array.getJSONObject(j);
                this.success = ji.getString("success");
                // Only the exact string "1" counts as success; any other value, such as "0" or
                // "true", reads "msg" instead.
                if (this.success.equals("1")) {
                    this.userId = ji.getString("user_id");
                    this.name = ji.getString("name");
                } else {
                    // A failing entry must carry "msg", otherwise parsing throws and the result
                    // becomes "0".
                    this.message = ji.getString("msg");
                }
            }

            // With several entries, success comes from the last one, while userId and name keep
            // the values from the last successful entry.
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
        callback.onEnd(result, this.success, this.message, this.userId, this.name);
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
