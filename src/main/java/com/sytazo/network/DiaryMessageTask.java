/*
 * Posts a request body to the quotes API in the background and reports the server's status back
 * through a LikeResultListener. onStart runs on the main thread before the request. fetchData
 * reads a success code and message from the QUOTES_DIARY array, and onEnd receives the parse
 * outcome plus that pair.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.utils.HttpUtils;

public class DiaryMessageTask extends AsyncTask<String, String, String> {

    private LikeResultListener callback;

    private RequestBody requestBody;
    /**
     * These defaults are kept when the array is empty: success "0" and an empty message.
     */
    private String success = "0";
    private String message = "";

    public DiaryMessageTask(LikeResultListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        try {
            String result = HttpUtils.request(url, requestBody);

            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            // Every entry overwrites success and message, so the last entry's values reach the
            // callback.
            for (int j = 0; j < result_array.length(); j++) {
                JSONObject jo_inside = result_array.getJSONObject(j);
                this.success = jo_inside.getString("success");
                this.message = jo_inside.getString("msg");
            }

            // "1" only means parsing finished; a server-side failure still arrives as "1" with
            // success "0".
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
        callback.onStart();
        super.onPreExecute();
    }

}
