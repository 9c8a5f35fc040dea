/*
 * Robolectric tests of the image and text quote detail activities, each launched with the extras
 * the lists build: an int pos and an ArrayList of Quote. open fetches the server's quotes of one
 * kind for this device's id and maps each JSON object field by field into a Quote. The share test
 * reads the ACTION_SEND intent inside the chooser and the cached file it points to. The download
 * test calls the permission callback by hand, first denied, then granted.
 */
package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sytazo.items.Quote;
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
 * The quote details screens, opened as the lists open them (extras pos and arr): share and
 * download of an image quote, and the text quote at pos.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteDetailsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The server's quotes of a type, newest first, as the lists parse them; opened at pos. */
    private <T extends Activity> T open(Class<T> type, String kind, int pos) throws Exception {
        // Quotes are fetched with this device's id, the same id device() derives from UiHelper.
        JSONArray list = server.quotes(kind, device());
        ArrayList<Quote> quotes = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            // getString and getBoolean throw JSONException on a missing field, failing open;
            // optString gives an empty string instead, so objects lacking either image field or
            // the quote text still parse.
            quotes.add(new Quote(o.getString("id"), o.getString("cat_id"), o.getString("category_name"),
                    o.optString("quote_image_b"), o.optString("quote_image_s"), o.optString("quote"),
                    o.getString("quotes_likes"), o.getBoolean("already_like"), o.getString("total_views"),
                    o.getString("total_download")));
        }
        // The list goes in as a Serializable ArrayList under arr, next to the int pos.
        return launch(type, new Intent(app, type).putExtra("pos", pos).putExtra("arr", quotes));
    }

    private String device() {
        return new UiHelper(app).getDeviceId();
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
    public void shareImageQuoteOffersTheDownloadedImage() throws Exception {
        QuoteDetailsImage activity = open(QuoteDetailsImage.class, "image", 0);
        activity.findViewById(R.id.button_details_image_share).performClick();

        // Fails unless the next started activity is a chooser wrapping ACTION_SEND.
        Intent send = shared(activity);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri comes from the app's FileProvider, whose authority is the package name plus
        // .fileprovider.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("/external_cache/share_18.png", uri.getPath());
        // Decoding the cached file proves the image bytes were written, not only that a Uri was
        // named.
        Bitmap image = BitmapFactory.decodeFile(new File(app.getExternalCacheDir(), "share_18.png").getPath());
        assertEquals(160, image.getWidth());
    }

    @Test
    public void downloadImageQuoteAsksForStorageThenSavesIntoAppFolder() throws Exception {
        QuoteDetailsImage activity = open(QuoteDetailsImage.class, "image", 2);
        File saved = new File(Environment.getExternalStorageDirectory(), "Quotes/quote_16.jpg");

        activity.findViewById(R.id.button_details_image_download).performClick();
        // The first click only asks for the permission; nothing is saved before the callback.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so the activity must show the cannot-use toast
        // and write no file.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.cannot_use_feature), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());

        activity.findViewById(R.id.button_details_image_download).performClick();
        // Granted before the callback so any permission check made inside it also passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED; saving then runs off the callback and is only
        // known done by its toast.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(waitFor(() -> app.getString(R.string.quote_saved).equals(ShadowToast.getTextOfLatestToast())));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(160, image.getWidth());
    }

    @Test
    public void textQuoteShowsTheQuoteAtPos() throws Exception {
        QuoteDetailsText activity = open(QuoteDetailsText.class, "text", 1);
        ViewPager pager = activity.findViewById(R.id.vp_quote_details_text);
        // The pager must start at the pos extra, not at the first page.
        assertEquals(1, pager.getCurrentItem());
        // Until the pager has a width, all pages share left 0 and the loop below could not tell
        // them apart.
        assertTrue(waitFor(() -> pager.getWidth() > 0));
        // the page laid out where the pager has scrolled to: quote 35, the second newest
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages as children, so the shown one is the child whose
            // left equals the scroll: at width W and item 1, scrollX and that page's left are both
            // W.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                TextView page = pager.getChildAt(i).findViewById(R.id.tv_details_text_quote);
                assertEquals("In the middle of difficulty lies opportunity.", page.getText().toString());
                return;
            }
        }
        // Reached only when no child sits at the scroll position.
        throw new AssertionError("no page at pos");
    }
}
