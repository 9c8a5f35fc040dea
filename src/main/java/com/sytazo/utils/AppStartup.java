/*
 * Stores data on the device. The last app details go into shared preferences, and the liked quotes
 * go into a SQLite table keyed by id plus kind. prepare opens the database and restores the
 * details into AppConfig at start. saveAppDetails writes AppConfig.appDetails back. updateQuote
 * and getQuotes keep and read the liked quotes.
 */
package com.sytazo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytazo.anzorizketab.R;
import com.sytazo.items.AppDetails;
import com.sytazo.items.Quote;

import java.util.ArrayList;

/**
 * What the app keeps on the device: the last app details (so the app works offline) and the
 * quotes the user liked, in a local database.
 */
public class AppStartup extends SQLiteOpenHelper {

    private static final String DB_NAME = "quotes.db";
    /**
     * Raising this number runs onUpgrade, which drops the table and every stored like.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_QUOTES = "liked_quotes";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_TEXT = "text";

    private static final String PREFS_NAME = "app_details";

    private Context context;

    public AppStartup(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The two-column key lets an image quote and a text quote share an id. updateQuote's
        // CONFLICT_REPLACE relies on this key.
        db.execSQL("CREATE TABLE " + TABLE_QUOTES + " ("
                + "id TEXT NOT NULL, type TEXT NOT NULL, cat_id TEXT, category_name TEXT, "
                + "image_big TEXT, image_small TEXT, quote TEXT, likes TEXT, views TEXT, downloads TEXT, "
                + "PRIMARY KEY (id, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUOTES);
        onCreate(db);
    }

    /**
     * Run once at start: opens (and on first run creates) the database and brings back the app
     * details saved by an earlier start.
     */
    public void prepare() {
        // The returned database is not kept. The call is made so that a first run creates the
        // table right away; the helper itself holds the open database.
        getWritableDatabase();
        restoreAppDetails();
    }

    /**
     * Saves AppConfig.appDetails; does nothing when no details were loaded.
     */
    public void saveAppDetails() {
        AppDetails details = AppConfig.appDetails;
        if (details == null) {
            return;
        }
        // The keys are the same names AppDetailsTask reads from the server. apply writes them in
        // the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("app_name", details.getAppName())
                .putString("app_logo", details.getLogoPath())
                .putString("app_description", details.getAboutHtml())
                .putString("app_version", details.getAppVersion())
                .putString("app_company", details.getCompany())
                .putString("app_contact", details.getContact())
                .putString("app_email", details.getEmail())
                .putString("app_website", details.getWebsiteUrl())
                .putString("app_extra_info", details.getExtraInfo())
                .putString("app_rating_text", details.getRatingText())
                .putBoolean("banner_ad", details.isBannerAd())
                .apply();
    }

    /**
     * Puts the saved app details into AppConfig.appDetails. Returns false when none were saved.
     */
    public boolean restoreAppDetails() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // saveAppDetails writes every key at once, so app_name alone shows whether a set was
        // saved.
        if (!prefs.contains("app_name")) {
            return false;
        }
        AppConfig.appDetails = new AppDetails(
                prefs.getString("app_name", ""),
                prefs.getString("app_logo", ""),
                prefs.getString("app_description", ""),
                prefs.getString("app_version", ""),
                prefs.getString("app_company", ""),
                prefs.getString("app_contact", ""),
                prefs.getString("app_email", ""),
                prefs.getString("app_website", ""),
                prefs.getString("app_extra_info", ""),
                prefs.getString("app_rating_text", ""),
                prefs.getBoolean("banner_ad", false));
        return true;
    }

    /**
     * Keeps the local copy in step with a quote's like: a liked quote is stored (or updated), an
     * unliked one removed.
     */
    public void updateQuote(Quote quote) {
        SQLiteDatabase db = getWritableDatabase();
        String type = typeOf(quote);
        // getLiked must not be null, because unboxing a null Boolean throws.
        if (quote.getLiked()) {
            ContentValues values = new ContentValues();
            values.put("id", quote.getId());
            values.put("type", type);
            values.put("cat_id", quote.getCatId());
            values.put("category_name", quote.getCategoryName());
            values.put("image_big", quote.getImage());
            values.put("image_small", quote.getImageSmall());
            values.put("quote", quote.getText());
            values.put("likes", quote.getLikes());
            values.put("views", quote.getViews());
            values.put("downloads", quote.getDownloads());
            // REPLACE deletes the old row and inserts a new one with a new rowid. Liking a stored
            // quote again therefore moves it to the top of getQuotes' newest-first order.
            db.insertWithOnConflict(TABLE_QUOTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.delete(TABLE_QUOTES, "id = ? AND type = ?", new String[]{quote.getId(), type});
        }
    }

    /**
     * The stored (liked) quotes of one kind, newest first; type is the image or the text string
     * resource.
     */
    public ArrayList<Quote> getQuotes(String type) {
        // Any string other than the text resource selects image quotes.
        String kind = type.equals(context.getString(R.string.text)) ? TYPE_TEXT : TYPE_IMAGE;
        ArrayList<Quote> quotes = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE_QUOTES,
                new String[]{"id", "cat_id", "category_name", "image_big", "image_small", "quote", "likes", "views", "downloads"},
                "type = ?", new String[]{kind}, null, null, "rowid DESC");
        try {
            while (c.moveToNext()) {
                // The column indexes follow the projection above. liked is always true because
                // only liked quotes are stored.
                quotes.add(new Quote(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), true, c.getString(7), c.getString(8)));
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            c.close();
        }
        return quotes;
    }

    private String typeOf(Quote quote) {
        // A null or empty big image makes a text quote, for example image "" gives TYPE_TEXT.
        return quote.getImage() == null || quote.getImage().isEmpty() ? TYPE_TEXT : TYPE_IMAGE;
    }
}
