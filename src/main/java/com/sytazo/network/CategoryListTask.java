/*
 * Fetches the image and text category lists in the background. onPreExecute calls onStart, then
 * doInBackground runs fetchData, which posts requestBody through HttpUtils. The answer's
 * QUOTES_DIARY is either an object with two arrays, parsed by readCategories, or an array of
 * status entries. onPostExecute hands the result, the status and both lists to onResult.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sytazo.interfaces.CategoryListListener;
import com.sytazo.items.CategoryItem;
import com.sytazo.utils.HttpUtils;

/**
 * Loads the image and the text categories (get_cat_list) and hands both lists to the listener;
 * the result string is "1" when the response parsed and "0" when anything threw.
 */
public class CategoryListTask extends AsyncTask<String, String, String> {

    private CategoryListListener callback;

    private RequestBody requestBody;

    private String success = "0";
    private String message = "";

    private ArrayList<CategoryItem> imageCategories;
    private ArrayList<CategoryItem> textCategories;

    public CategoryListTask(CategoryListListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
        // The lists are made here, so the listener always gets non-null lists. They are empty
        // after a refusal. They can be partly filled when parsing fails, for example image
        // categories read before text_categories threw.
        imageCategories = new ArrayList<>();
        textCategories = new ArrayList<>();
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";

        try {
            String result = HttpUtils.request(url, requestBody);

            JSONObject result_object = new JSONObject(result);
            // The categories come as an object holding two arrays; a refusal comes as an array
            // of status entries.
            JSONObject data_object = result_object.optJSONObject("QUOTES_DIARY");
            // optJSONObject gives null both for an array and for a missing key. If the key is
            // missing, getJSONArray throws and the task reports "0".
            if (data_object == null) {
                JSONArray result_array = result_object.getJSONArray("QUOTES_DIARY");
                for (int j = 0; j < result_array.length(); j++) {
                    JSONObject ji = result_array.getJSONObject(j);
                    // Every entry here must carry "success", and each one overwrites the last.
                    this.success = ji.getString("success");
                    this.message = ji.optString("msg", "");
                }
                // A refusal still counts as a parsed answer, "1", with both lists empty.
                return "1";
            }

            readCategories(data_object.getJSONArray("image_categories"), imageCategories);
            readCategories(data_object.getJSONArray("text_categories"), textCategories);

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    private void readCategories(JSONArray array, ArrayList<CategoryItem> categories) throws JSONException {
        for (int j = 0; j < array.length(); j++) {
            JSONObject ji = array.getJSONObject(j);
            String cid = ji.getString("cid");
            String category_name = ji.getString("category_name");
            // Only spaces are escaped, for example "sun set.png" becomes "sun%20set.png". All
            // other characters pass through unchanged.
            String category_image = ji.getString("category_image").replace(" ", "%20");
            String category_image_thumb = ji.getString("category_image_thumb").replace(" ", "%20");
            categories.add(new CategoryItem(cid, category_name, category_image, category_image_thumb));
        }
    }

    @Override
    protected String doInBackground(final String... params) {
        return fetchData(params);
    }

    protected void deliverResult(String result) {
        callback.onResult(result, success, message, imageCategories, textCategories);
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
