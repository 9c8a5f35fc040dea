/*
 * Tests of the favourites kept on the device through AppStartup and shown under the favourites
 * drawer entry. open selects a drawer entry, waits until the frame holds a visible fragment other
 * than HomeFragment, clicks the image or text tab label, and waits until that tab's list has rows.
 * liked turns a server JSON quote into a Quote marked as liked. The first test stores such quotes
 * directly; the second reaches the same state by tapping like in the latest list. The second test
 * also unlikes from the favourites list and checks that the stored quote, the service count and
 * the row all go back.
 */
package com.sytazo.fragments;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytazo.anzorizketab.AppTestBase;
import com.sytazo.anzorizketab.MainActivity;
import com.sytazo.anzorizketab.R;
import com.sytazo.items.Quote;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites (the liked quotes kept on the device), listed by type, and how liking and
 * unliking a text quote keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestBase {

    public FavouritesTest() {
        super(true);
    }

    /** Opens a drawer entry and returns the list of its tab, once shown. */
    private static RecyclerView open(MainActivity activity, int entry, int tab) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The activity's navigation handler is called directly, as a drawer tap would call it.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(entry));
        Fragment[] tabs = new Fragment[1];
        // Right after the selection the frame can still hold HomeFragment, so the wait skips it
        // and needs the new fragment shown with a view.
        assertTrue(waitFor(() -> (tabs[0] = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout)) != null
                && !(tabs[0] instanceof HomeFragment) && !tabs[0].isHidden() && tabs[0].getView() != null));
        // Tab 0 clicks the image label; any other value clicks the text label.
        tabs[0].getView().findViewById(tab == 0 ? R.id.tv_tab_image : R.id.tv_tab_text).performClick();
        Fragment[] page = new Fragment[1];
        assertTrue(waitFor(() -> (page[0] = tabs[0].getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)) != null && page[0].getView() != null
                && ((RecyclerView) page[0].getView().findViewById(R.id.rv_latest)).getChildCount() > 0));
        return page[0].getView().findViewById(R.id.rv_latest);
    }

    private static Quote liked(JSONObject o) throws Exception {
        // optString gives an empty string where a key is absent, while getString fails the test.
        // The liked flag is passed as true.
        return new Quote(o.getString("id"), o.getString("cat_id"), o.getString("category_name"), o.optString("quote_image_b"),
                o.optString("quote_image_s"), o.optString("quote"), o.getString("quotes_likes"), true,
                o.getString("total_views"), o.getString("total_download"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesListTheLikedQuotesByType() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        String device = new UiHelper(activity).getDeviceId();
        AppStartup store = new AppStartup(activity);
        // Quotes 6, 20 and 31 are stored as liked: one image quote and two text quotes, as the
        // counts below show.
        store.updateQuote(liked(server.quote("6", device)));
        store.updateQuote(liked(server.quote("20", device)));
        store.updateQuote(liked(server.quote("31", device)));

        RecyclerView images = open(activity, R.id.nav_fav, 0);
        assertEquals(1, images.getAdapter().getItemCount());
        // The single image favourite shows 40 likes.
        assertEquals("40", text(images.getChildAt(0), R.id.tv_img_likes));

        RecyclerView texts = open(activity, R.id.nav_fav, 1);
        assertEquals(2, texts.getAdapter().getItemCount());
        // the last liked first
        assertEquals(server.quote("31", device).getString("quote"), text(texts.getChildAt(0), R.id.tv_quote));
        assertEquals(server.quote("20", device).getString("quote"), text(texts.getChildAt(1), R.id.tv_quote));
    }

    @Test
    public void likeStoresTheQuoteAndUnlikeRemovesIt() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        String device = new UiHelper(activity).getDeviceId();
        AppStartup store = new AppStartup(activity);
        // the newest text quote, 36, first in the latest list
        int likes = server.quote("36", device).getInt("quotes_likes");
        RecyclerView latest = open(activity, R.id.nav_latest, 1);
        // taps on a row while a page is added, before the rows are placed again, are ignored
        latest.getAdapter().notifyDataSetChanged();
        // Like and share taps made right after notifyDataSetChanged must do nothing. No activity
        // is started and no text quote is stored.
        latest.getChildAt(0).findViewById(R.id.ll_text_like).performClick();
        latest.getChildAt(0).findViewById(R.id.ll_text_share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once position 0 has a holder again the rows are placed, and the next like tap is taken.
        assertTrue(waitFor(() -> latest.findViewHolderForAdapterPosition(0) != null));
        assertEquals(0, store.getQuotes(activity.getString(R.string.text)).size());
        latest.getChildAt(0).findViewById(R.id.ll_text_like).performClick();
        assertTrue(waitFor(() -> "You liked this quote.".equals(ShadowToast.getTextOfLatestToast())));
        // The stored text favourite is quote 36.
        assertEquals("36", store.getQuotes(activity.getString(R.string.text)).get(0).getId());

        RecyclerView favourites = open(activity, R.id.nav_fav, 1);
        assertEquals(1, favourites.getAdapter().getItemCount());
        View row = favourites.getChildAt(0);
        // The favourites row shows one more like than before.
        assertEquals(String.valueOf(likes + 1), text(row, R.id.tv_like_text));
        // Unliking from the favourites list empties the store, sets already_like back to "false"
        // on the service and restores the original count.
        row.findViewById(R.id.ll_text_like).performClick();
        assertTrue(waitFor(() -> "You unliked this quote.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, store.getQuotes(activity.getString(R.string.text)).size());
        assertEquals("false", server.quote("36", device).getString("already_like"));
        assertEquals(likes, server.quote("36", device).getInt("quotes_likes"));
        // The row is read again after the unlike. It still shows, with the count back to the
        // original and the grey like icon.
        row = favourites.getChildAt(0);
        assertEquals(String.valueOf(likes), text(row, R.id.tv_like_text));
        ImageView icon = row.findViewById(R.id.iv_like_text);
        assertEquals(R.mipmap.ic_like_grey, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
