package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytazo.items.Quote;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quote details screens, opened as the lists open them (extras pos and arr): like, share and
 * download of an image quote, like and share of a text quote.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteDetailsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The server's quotes of a type, newest first, as the lists parse them; opened at pos. */
    private <T extends Activity> T open(Class<T> type, String kind, int pos) throws Exception {
        JSONArray list = server.quotes(kind, device());
        ArrayList<Quote> quotes = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            quotes.add(new Quote(o.getString("id"), o.getString("cat_id"), o.getString("category_name"),
                    o.optString("quote_image_b"), o.optString("quote_image_s"), o.optString("quote"),
                    o.getString("quotes_likes"), o.getBoolean("already_like"), o.getString("total_views"),
                    o.getString("total_download")));
        }
        return launch(type, new Intent(app, type).putExtra("pos", pos).putExtra("arr", quotes));
    }

    private String device() {
        return new UiHelper(app).getDeviceId();
    }

    private boolean liked(String id) {
        return server.quote(id, device()).optBoolean("already_like");
    }

    private ArrayList<String> favourites(int type) {
        ArrayList<String> ids = new ArrayList<>();
        AppStartup store = new AppStartup(app);
        for (Quote q : store.getQuotes(app.getString(type))) {
            ids.add(q.getId());
        }
        store.close();
        return ids;
    }

    /** The chooser the activity starts next, and the intent it offers. */
    private Intent shared(Activity activity) {
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void likeImageQuote_likesOnServerAndKeepsFavourite_secondTapUnlikes() throws Exception {
        QuoteDetailsImage activity = open(QuoteDetailsImage.class, "image", 1);
        TextView count = activity.findViewById(R.id.tv_details_image_likes);
        ImageView icon = activity.findViewById(R.id.iv_details_image_like);
        assertEquals("35", count.getText().toString()); // quote 17, second newest

        activity.findViewById(R.id.ll_details_image_like).performClick();
        assertTrue(waitFor(() -> "36".equals(count.getText().toString())));
        assertTrue(liked("17"));
        assertEquals("You liked this quote.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_like_grey_hover, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("[17]", favourites(R.string.image).toString());

        activity.findViewById(R.id.ll_details_image_like).performClick();
        assertTrue(waitFor(() -> "35".equals(count.getText().toString())));
        assertFalse(liked("17"));
        assertEquals(R.mipmap.ic_like_grey, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(favourites(R.string.image).isEmpty());
    }

    @Test
    public void shareImageQuote_offersTheDownloadedImage() throws Exception {
        QuoteDetailsImage activity = open(QuoteDetailsImage.class, "image", 0);
        activity.findViewById(R.id.button_details_image_share).performClick();

        Intent send = shared(activity);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("/external_cache/share_18.png", uri.getPath());
        Bitmap image = BitmapFactory.decodeFile(new File(app.getExternalCacheDir(), "share_18.png").getPath());
        assertEquals(160, image.getWidth());
    }

    @Test
    public void downloadImageQuote_asksForStorage_thenSavesIntoAppFolder() throws Exception {
        QuoteDetailsImage activity = open(QuoteDetailsImage.class, "image", 2);
        File saved = new File(Environment.getExternalStorageDirectory(), "Quotes/quote_16.jpg");

        activity.findViewById(R.id.button_details_image_download).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.cannot_use_feature), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());

        activity.findViewById(R.id.button_details_image_download).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(waitFor(() -> app.getString(R.string.quote_saved).equals(ShadowToast.getTextOfLatestToast())));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(160, image.getWidth());
    }

    @Test
    public void textQuote_likeThenShare() throws Exception {
        QuoteDetailsText activity = open(QuoteDetailsText.class, "text", 0);
        TextView count = activity.findViewById(R.id.tv_details_text_likes);
        assertEquals("11", count.getText().toString()); // quote 36, newest text quote
        TextView page = activity.findViewById(R.id.tv_details_text_quote);
        assertEquals("Energy and persistence conquer all things.", page.getText().toString());

        activity.findViewById(R.id.ll_details_text_like).performClick();
        assertTrue(waitFor(() -> "12".equals(count.getText().toString())));
        assertTrue(liked("36"));
        assertEquals("[36]", favourites(R.string.text).toString());

        activity.findViewById(R.id.button_details_text_share).performClick();
        Intent send = shared(activity);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Energy and persistence conquer all things.\n\nQuotes - "));
    }
}
