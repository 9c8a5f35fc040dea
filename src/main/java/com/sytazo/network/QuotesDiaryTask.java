/*
 * Sends a request body to the quotes API through HttpUtils.request on a background thread and
 * reports the outcome to a LikeResultListener. onStart fires before the request. fetchQuotes then
 * reads the QUOTES_DIARY array, and deliverResult passes the task status, together with the
 * success and msg fields, to onEnd.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesDiaryTask extends AsyncTask<String, String, String> {
    private LikeResultListener callback;
    private RequestBody requestBody;
    /**
     * These defaults are reported when the array is empty. Each array element overwrites both
     * fields, so the last element's values win.
     */
    private String resultCode = "0";
    private String resultMessage = "";

    public QuotesDiaryTask(LikeResultListener quotesDiaryListener, RequestBody requestBody) {
        this.callback = quotesDiaryListener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        this.callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchQuotes(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Returns "1" when the response parses and "0" on any exception, such as a request failure,
     * invalid JSON or a missing key. Example: [{"success":"1","msg":"ok"}] gives status "1", code
     * "1" and message "ok".
     */
    protected String fetchQuotes(String... params) {
        try {
            JSONArray output = new JSONObject(HttpUtils.request("https://quotes.example/php_web_services/api.php", this.requestBody)).getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < output.length(); i++) {
                JSONObject obj = output.getJSONObject(i);
                this.resultCode = obj.getString("success");
                this.resultMessage = obj.getString("msg");
            }
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String result) {
        // Runs on the main thread after doInBackground and hands the listener the status, code and
        // message in that order.
        this.callback.onEnd(result, this.resultCode, this.resultMessage);
        super.onPostExecute(result);
    }
}
