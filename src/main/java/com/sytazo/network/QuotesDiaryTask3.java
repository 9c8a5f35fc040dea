/*
 * Sends a request body to the quotes API through HttpUtils.request on a background thread and
 * reports to a LikeResultListener. onStart runs before the request. fetchQuotes reads the
 * QUOTES_DIARY array, and deliverResult passes the status together with that array's success and
 * msg values to onEnd.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesDiaryTask3 extends AsyncTask<String, String, String> {
    private LikeResultListener callback;
    private RequestBody requestBody;
    /**
     * These defaults are what onEnd receives when the array has no elements. Each element replaces
     * both fields, so the last element's values are the ones reported.
     */
    private String resultCode = "0";
    private String resultMessage = "";

    public QuotesDiaryTask3(LikeResultListener quotesDiaryListener, RequestBody requestBody) {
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
     * Returns "0" if anything in the request or the parsing throws, and "1" otherwise. Example: an
     * empty QUOTES_DIARY array returns "1" with code "0" and an empty message.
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
        // Runs on the main thread once the background work ends, handing the listener the status,
        // code and message.
        this.callback.onEnd(result, this.resultCode, this.resultMessage);
        super.onPostExecute(result);
    }
}
