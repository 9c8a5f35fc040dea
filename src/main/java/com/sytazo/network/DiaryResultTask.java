/*
 * Sends the given request body to the quotes API off the main thread and passes the server's
 * success flag and message to a LikeResultListener. The listener's onStart fires before the
 * request. onEnd fires on the main thread with "1" if the response parsed, or "0" if any step
 * threw.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.utils.HttpUtils;

public class DiaryResultTask extends AsyncTask<String, String, String> {

    private LikeResultListener callback;

    private RequestBody requestBody;

    /**
     * Left at "0" and "" if QUOTES_DIARY has no entries.
     */
    private String success = "0";
    private String message = "";

    public DiaryResultTask(LikeResultListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        try {
            String result = HttpUtils.request(url, requestBody);

            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            // Entries are read in order and each one replaces the stored pair; with two entries,
            // only the second entry's success and msg are reported.
            for (int j = 0; j < result_array.length(); j++) {
                JSONObject ji = result_array.getJSONObject(j);
                this.success = ji.getString("success");
                this.message = ji.getString("msg");
            }

            return "1";

        } catch (Exception e) {
            // An entry lacking "success" or "msg" throws; values stored from earlier entries
            // remain and are delivered alongside "0".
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
        callback.onStart();
        super.onPreExecute();
    }

}
