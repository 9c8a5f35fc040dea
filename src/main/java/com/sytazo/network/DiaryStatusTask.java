/*
 * Makes one background call to the quotes API and forwards the status it returns to a
 * LikeResultListener. Control runs through onPreExecute (onStart) on the main thread, then
 * fetchData on a worker thread, then onPostExecute. onPostExecute hands the parse outcome and the
 * stored success and message to onEnd.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.utils.HttpUtils;

public class DiaryStatusTask extends AsyncTask<String, String, String> {

    private LikeResultListener callback;

    private RequestBody requestBody;
    private String success = "0";
    private String message = "";

    public DiaryStatusTask(LikeResultListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    protected String fetchData(String... urls) {

        try {

            // The request sits inside the try, so any exception it throws is also caught below and
            // reported as "0".
            String url = "https://quotes-service.example/php_web_services/api.php";
            String result = HttpUtils.request(url, requestBody);


            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            // The last entry decides the reported success and message.
            for (int j = 0; j < result_array.length(); j++) {
                JSONObject ji = result_array.getJSONObject(j);
                this.success = ji.getString("success");
                this.message = ji.getString("msg");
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
        // success and message were written on the worker thread; AsyncTask runs this only after
        // doInBackground returns, so the callback sees their final values.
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
