/*
 * Loads a list of quotes from the quotes API in the background and delivers them, with a status
 * pair, to a QuotesCallback. fetchData walks the QUOTES_DIARY array, turning entries without
 * "success" into Quote objects and storing the success and msg of the others. onPreExecute and
 * onPostExecute bracket that work with onStart and onEnd on the main thread.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.QuotesCallback;
import com.sytazo.items.Quote;
import com.sytazo.utils.HttpUtils;

public class QuotesByCategoryTask extends AsyncTask<String, String, String> {

    private QuotesCallback callback;

    private RequestBody requestBody;

    /**
     * The default status "0"/"0" stays when no entry has a "success" key.
     */
    private String success = "0";
    private String message = "0";

    /**
     * This list is filled on the worker thread and passed to onEnd as the same list object.
     */
    private ArrayList<Quote> quotes;

    public QuotesByCategoryTask(QuotesCallback callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
        this.quotes = new ArrayList<>();
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        // The request is outside the try, so only parsing exceptions end in "0".
        String result = HttpUtils.request(url, requestBody);

        try {
            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            for (int j = 0; j < result_array.length(); j++) {
                JSONObject ji = result_array.getJSONObject(j);
                if (!ji.has("success")) {
                    Quote quote;
                    String id = ji.getString("id");
                    String cat_id = ji.getString("cat_id");
                    // Optional fields fall back to "" when absent, so entries with only images or
                    // only text both parse.
                    String category_name = (ji.has("category_name")) ? ji.getString("category_name") : "";
                    String quote_image_b = (ji.has("quote_image_b")) ? ji.getString("quote_image_b").replace(" ", "%20") : "";
                    String quote_image_s = (ji.has("quote_image_s")) ? ji.getString("quote_image_s").replace(" ", "%20") : "";
                    String the_quote = (ji.has("quote")) ? ji.getString("quote") : "";
                    // parseBoolean gives true only for "true" in any letter case; "1", "yes" or ""
                    // all give false.
                    Boolean already_like = Boolean.parseBoolean(ji.getString("already_like"));
                    // These counters, like id, cat_id and already_like, are required; a missing
                    // key throws and ends the loop.
                    String total_views = ji.getString("total_views");
                    String quotes_likes = ji.getString("quotes_likes");
                    String total_download = ji.getString("total_download");
                    // The constructor takes the like count before already_like, which is not the
                    // order the fields are read in.
                    quote = new Quote(id, cat_id, category_name, quote_image_b, quote_image_s, the_quote, quotes_likes, already_like, total_views, total_download);
                    quotes.add(quote);
                } else {
                    this.success = ji.getString("success");
                    this.message = ji.getString("msg");
                }
            }

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            // Quotes added before the failure remain in the list and are delivered with "0".
            return "0";
        }
    }

    @Override
    protected String doInBackground(final String... params) {
        return fetchData(params);
    }

    protected void deliverResult(String result) {
        callback.onEnd(result, this.success, this.message, quotes);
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
