/*
 * Loads five sections of quotes from the quotes API in a single background request and hands them
 * to a QuotesListener. Unlike the other list tasks, QUOTES_DIARY is read as an object holding five
 * named arrays, and no success or msg status is parsed. fetchData fills one list per array in a
 * fixed order. onPreExecute calls onStart first, and onPostExecute passes the "1"/"0" outcome and
 * all five lists to onEnd.
 */
package com.sytazo.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytazo.interfaces.QuotesListener;
import com.sytazo.items.Quote;
import com.sytazo.utils.HttpUtils;

public class QuotesHomeTask extends AsyncTask<String, String, String> {

    private QuotesListener callback;

    private RequestBody requestBody;

    /**
     * Each list is created empty in the constructor, so onEnd receives an empty list rather than
     * null for any section that was not parsed.
     */
    private ArrayList<Quote> featuredQuotes;
    private ArrayList<Quote> popularQuotes;
    private ArrayList<Quote> latestQuotes;
    private ArrayList<Quote> topLikedQuotes;
    private ArrayList<Quote> latestTextQuotes;

    public QuotesHomeTask(QuotesListener callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
        this.featuredQuotes = new ArrayList<>();
        this.popularQuotes = new ArrayList<>();
        this.latestQuotes = new ArrayList<>();
        this.topLikedQuotes = new ArrayList<>();
        this.latestTextQuotes = new ArrayList<>();
    }

    protected String fetchData(String... urls) {

        String url = "https://quotes-service.example/php_web_services/api.php";
        // The request is made outside the try, so an exception it throws is not converted to "0".
        String result = HttpUtils.request(url, requestBody);

        try {
            JSONObject result_object = new JSONObject(result);
            // getJSONObject throws if QUOTES_DIARY is missing or is an array, which ends parsing
            // with "0" and all five lists empty.
            JSONObject data_object = result_object.getJSONObject("QUOTES_DIARY");

            // Sections are read in this order: featured, latest, popular, top liked, latest text.
            // A missing array or field stops parsing, leaving earlier lists filled and later ones
            // empty.
            JSONArray ja_ftd = data_object.getJSONArray("featured_image_quotes");
            for (int i = 0; i < ja_ftd.length(); i++) {
                JSONObject jo_inside = ja_ftd.getJSONObject(i);
                String id = jo_inside.getString("id");
                String cat_id = jo_inside.getString("cat_id");
                // Spaces are escaped for URLs, so "x y.png" becomes "x%20y.png".
                String quote_image_b = jo_inside.getString("quote_image_b").replace(" ", "%20");
                String quote_image_s = jo_inside.getString("quote_image_s").replace(" ", "%20");
                // Only "true", in any letter case, yields true; "1" yields false.
                Boolean already_like = Boolean.parseBoolean(jo_inside.getString("already_like"));
                String total_views = jo_inside.getString("total_views");
                String quotes_likes = jo_inside.getString("quotes_likes");
                String total_download = jo_inside.getString("total_download");
                // Image quotes carry no category name or quote text, so both are passed as "".
                Quote quote = new Quote(id, cat_id, "", quote_image_b, quote_image_s, "", quotes_likes, already_like, total_views, total_download);
                featuredQuotes.add(quote);
            }


            // Uses the same fields and Quote shape as the featured loop, stored in latestQuotes.
            JSONArray ja_lat = data_object.getJSONArray("latest_image_quotes");
            for (int i = 0; i < ja_lat.length(); i++) {
                JSONObject jo_inside = ja_lat.getJSONObject(i);
                String id = jo_inside.getString("id");
                String cat_id = jo_inside.getString("cat_id");
                String quote_image_b = jo_inside.getString("quote_image_b").replace(" ", "%20");
                String quote_image_s = jo_inside.getString("quote_image_s").replace(" ", "%20");
                Boolean already_like = Boolean.parseBoolean(jo_inside.getString("already_like"));
                String total_views = jo_inside.getString("total_views");
                String quotes_likes = jo_inside.getString("quotes_likes");
                String total_download = jo_inside.getString("total_download");
                Quote quote = new Quote(id, cat_id, "", quote_image_b, quote_image_s, "", quotes_likes, already_like, total_views, total_download);
                latestQuotes.add(quote);
            }

            // Uses the same parsing as the loops above; results go to popularQuotes.
            JSONArray ja_pop = data_object.getJSONArray("popular_image_quotes");
            for (int i = 0; i < ja_pop.length(); i++) {
                JSONObject jo_inside = ja_pop.getJSONObject(i);
                String id = jo_inside.getString("id");
                String cat_id = jo_inside.getString("cat_id");
                String quote_image_b = jo_inside.getString("quote_image_b").replace(" ", "%20");
                String quote_image_s = jo_inside.getString("quote_image_s").replace(" ", "%20");
                Boolean already_like = Boolean.parseBoolean(jo_inside.getString("already_like"));
                String total_views = jo_inside.getString("total_views");
                String quotes_likes = jo_inside.getString("quotes_likes");
                String total_download = jo_inside.getString("total_download");
                Quote quote = new Quote(id, cat_id, "", quote_image_b, quote_image_s, "", quotes_likes, already_like, total_views, total_download);
                popularQuotes.add(quote);
            }

            // Uses the same parsing again; results go to topLikedQuotes.
            JSONArray ja_tl = data_object.getJSONArray("top_liked_image_quotes");
            for (int i = 0; i < ja_tl.length(); i++) {
                JSONObject jo_inside = ja_tl.getJSONObject(i);
                String id = jo_inside.getString("id");
                String cat_id = jo_inside.getString("cat_id");
                String quote_image_b = jo_inside.getString("quote_image_b").replace(" ", "%20");
                String quote_image_s = jo_inside.getString("quote_image_s").replace(" ", "%20");
                Boolean already_like = Boolean.parseBoolean(jo_inside.getString("already_like"));
                String total_views = jo_inside.getString("total_views");
                String quotes_likes = jo_inside.getString("quotes_likes");
                String total_download = jo_inside.getString("total_download");
                Quote quote = new Quote(id, cat_id, "", quote_image_b, quote_image_s, "", quotes_likes, already_like, total_views, total_download);
                topLikedQuotes.add(quote);
            }

            // Text quotes have no image URLs; they read "quote" instead and pass "" for both image
            // fields.
            JSONArray ja_lat_txt = data_object.getJSONArray("latest_text_quotes");
            for (int i = 0; i < ja_lat_txt.length(); i++) {
                JSONObject jo_inside = ja_lat_txt.getJSONObject(i);
                String id = jo_inside.getString("id");
                String cat_id = jo_inside.getString("cat_id");
                String quote = jo_inside.getString("quote");
                Boolean already_like = Boolean.parseBoolean(jo_inside.getString("already_like"));
                String total_views = jo_inside.getString("total_views");
                String quotes_likes = jo_inside.getString("quotes_likes");
                String total_download = jo_inside.getString("total_download");
                // Named quote_item because quote already holds the text string read above.
                Quote quote_item = new Quote(id, cat_id, "", "", "", quote, quotes_likes, already_like, total_views, total_download);
                latestTextQuotes.add(quote_item);
            }

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            // The lists are not cleared, so sections filled before the failure still reach onEnd
            // along with "0".
            return "0";
        }
    }

    @Override
    protected String doInBackground(final String... params) {
        return fetchData(params);
    }

    protected void deliverResult(String result) {
        // The argument order is featured, latest, popular, top liked, latest text, which differs
        // from the field declaration order; swapping latest and popular here would put the
        // sections in the wrong places.
        callback.onEnd(result, this.featuredQuotes, this.latestQuotes, this.popularQuotes, this.topLikedQuotes, this.latestTextQuotes);
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute(){
        // Runs on the main thread before doInBackground, so onStart precedes the network call.
        callback.onStart();
        super.onPreExecute();
    }

}
