/*
 * Fetches the category list from the quotes API in the background and hands it to a
 * CategoryListener on the main thread. onPreExecute calls onStart before the request. fetchData
 * posts the request body and sorts each entry of the QUOTES_DIARY array into either a CategoryItem
 * or a status pair. onPostExecute then passes the "1"/"0" parse outcome, the status and the list
 * to onEnd.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.CategoryListener;
import com.sytazo.items.CategoryItem;
import com.sytazo.utils.HttpUtils;

public class CategoryTask extends AsyncTask<String, String, String> {

    private CategoryListener callback;

    private RequestBody requestBody;

    /**
     * These stay "0" unless the response holds an entry with a "success" key; when there are
     * several such entries, the last one wins.
     */
    private String success = "0";
    private String message = "0";

    private ArrayList<CategoryItem> categories;

    public CategoryTask(CategoryListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
        categories = new ArrayList<>();
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        // The request is made outside the try below, so only exceptions raised while parsing are
        // turned into "0".
        String result = HttpUtils.request(url, requestBody);

        try {
            JSONObject result_object = new JSONObject(result);
            JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");

            for (int j = 0; j < result_array.length(); j++) {
                JSONObject ji = result_array.getJSONObject(j);
                // Entries carrying "success" are status records, not categories, and are never
                // added to the list.
                if (!ji.has("success")) {
                    String cid = ji.getString("cid");
                    String category_name = ji.getString("category_name");
                    // Spaces in image paths are escaped for use in URLs, so "a b.jpg" becomes
                    // "a%20b.jpg".
                    String category_image = ji.getString("category_image").replace(" ", "%20");
                    String category_image_thumb = ji.getString("category_image_thumb").replace(" ", "%20");
                    CategoryItem category = new CategoryItem(cid, category_name, category_image, category_image_thumb);
                    categories.add(category);
                } else {
                    this.success = ji.getString("success");
                    this.message = ji.getString("msg");
                }
            }

            // "1" only means the whole array was parsed; it says nothing about the server's own
            // success value.
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            // Categories parsed before the failing entry stay in the list and are still delivered
            // with "0".
            return "0";
        }
    }

    @Override
    protected String doInBackground(final String... params) {
        return fetchData(params);
    }

    protected void deliverResult(String result) {
        callback.onEnd(result, success, message, categories);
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
