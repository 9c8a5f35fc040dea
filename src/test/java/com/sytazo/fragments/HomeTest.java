/*
 * Tests of the home screen inside MainActivity against the test server's seed data. home launches
 * the activity and returns once the featured pager has an adapter. list and text read views by id,
 * and currentPage picks the featured page by layout position, because the pager also keeps
 * neighbouring pages as children. The tests check section sizes and ordering, like and share on a
 * featured image and on a text quote, the offline retry panel, and the four "all" buttons. A like
 * is checked in three places: on the service, on the row or page, and in the AppStartup
 * favourites.
 */
package com.sytazo.fragments;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytazo.anzorizketab.AppTestBase;
import com.sytazo.anzorizketab.MainActivity;
import com.sytazo.anzorizketab.R;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: its sections, the featured like and share, the text quotes' like and share,
 * and the buttons that open the whole lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    public HomeTest() {
        super(true);
    }

    private MainActivity home() {
        MainActivity activity = launch(MainActivity.class, null);
        // A pager adapter is the sign that home has loaded, and every test except the offline one
        // starts after it.
        assertTrue(waitFor(() -> ((ViewPager) activity.findViewById(R.id.vp_home)).getAdapter() != null));
        return activity;
    }

    private static RecyclerView list(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The featured page the pager shows, found by where it is laid out. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page's left edge equals the pager's scrollX plus its left padding;
            // neighbours sit a page width away. With no padding and scrollX 1080, the page whose
            // left is 1080 is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() + pager.getPaddingLeft()) {
                return pager.getChildAt(i);
            }
        }
        // The test fails if no child sits at the scroll position.
        throw new AssertionError("no current page");
    }

    @Test
    public void sectionsShowTheQuotesOfTheService() throws Exception {
        MainActivity activity = home();
        String device = new UiHelper(activity).getDeviceId();

        // Each of the four section headers reads "10 Quotes", and its list holds 10 items.
        assertEquals("10 Quotes", text(activity.findViewById(R.id.ll_home_latest), R.id.tv_no_latest));
        assertEquals("10 Quotes", text(activity.findViewById(R.id.ll_home_pop), R.id.tv_no_pop));
        assertEquals("10 Quotes", text(activity.findViewById(R.id.ll_home_top), R.id.tv_no_top));
        assertEquals("10 Quotes", text(activity.findViewById(R.id.ll_home_text), R.id.tv_no_text));
        assertEquals(10, list(activity, R.id.rv_home_latest).getAdapter().getItemCount());
        assertEquals(10, list(activity, R.id.rv_home_popular).getAdapter().getItemCount());
        assertEquals(10, list(activity, R.id.rv_home_top).getAdapter().getItemCount());
        assertEquals(10, list(activity, R.id.rv_home_text).getAdapter().getItemCount());
        // the seed features four image quotes; the pager opens on the second
        ViewPager pager = activity.findViewById(R.id.vp_home);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The home content panel is visible once loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_home).getVisibility());

        // popular by views, top liked by likes, text quotes newest first
        assertEquals("402", text(list(activity, R.id.rv_home_popular).getChildAt(0), R.id.tv_home_views));
        assertEquals("40", text(list(activity, R.id.rv_home_top).getChildAt(0), R.id.tv_home_like));
        // The service's first text quote for this device must be the first home text row.
        JSONObject newestText = server.quotes("text", device).getJSONObject(0);
        assertEquals(newestText.getString("quote"), text(list(activity, R.id.rv_home_text).getChildAt(0), R.id.tv_quote));
    }

    @Test
    public void featuredLikeIsKeptAndShareSendsTheImage() throws Exception {
        MainActivity activity = home();
        String device = new UiHelper(activity).getDeviceId();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        // featured quotes come newest first (5, 3, 2, 1): the second is quote 3 with 8 likes
        assertEquals("8", text(currentPage(pager), R.id.tv_home_vp_like));

        // Liking the shown page must mark quote 3 liked on the service, raise its likes from 8 to
        // 9, and store it first among image favourites.
        currentPage(pager).findViewById(R.id.ll_vp_home_like).performClick();
        assertTrue(waitFor(() -> "You liked this quote.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("true", server.quote("3", device).getString("already_like"));
        assertEquals("9", server.quote("3", device).getString("quotes_likes"));
        // The page is looked up again after the like, so the count and icon are read from the page
        // now shown.
        View page = currentPage(pager);
        assertEquals("9", text(page, R.id.tv_home_vp_like));
        ImageView icon = page.findViewById(R.id.iv_vp_home_like);
        assertEquals(R.mipmap.ic_like_grey_hover, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("3", new AppStartup(activity).getQuotes(activity.getString(R.string.image)).get(0).getId());

        page.findViewById(R.id.ll_vp_home_share).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sytazo.anzorizketab.fileprovider", image.getAuthority());
        assertEquals("/external_cache/share_3.png", image.getPath());
        byte[] png = Files.readAllBytes(new File(activity.getExternalCacheDir(), "share_3.png").toPath());
        // Bytes 1 to 3 of every PNG file are the ASCII letters "PNG" of its signature, so this
        // checks a real PNG was written.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void textQuoteLikeIsKeptAndShareSendsTheText() throws Exception {
        MainActivity activity = home();
        String device = new UiHelper(activity).getDeviceId();
        View row = list(activity, R.id.rv_home_text).getChildAt(0);
        String quote = text(row, R.id.tv_quote);
        // The id and like count come from the service before the like, to be compared with after
        // it.
        JSONObject before = server.quotes("text", device).getJSONObject(0);
        String id = before.getString("id");
        int likes = before.getInt("quotes_likes");

        row.findViewById(R.id.ll_text_like).performClick();
        assertTrue(waitFor(() -> "You liked this quote.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("true", server.quote(id, device).getString("already_like"));
        assertEquals(likes + 1, server.quote(id, device).getInt("quotes_likes"));
        // The row is read again after the like before checking the new count and the hover icon.
        row = list(activity, R.id.rv_home_text).getChildAt(0);
        assertEquals(String.valueOf(likes + 1), text(row, R.id.tv_like_text));
        ImageView icon = row.findViewById(R.id.iv_like_text);
        assertEquals(R.mipmap.ic_like_grey_hover, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(quote, new AppStartup(activity).getQuotes(activity.getString(R.string.text)).get(0).getText());

        row.findViewById(R.id.ll_text_share).performClick();
        // Text share sends text/plain whose body starts with the quote and a blank line.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(quote + "\n\n"));
    }

    @Test
    public void offlineShowsTheRetryPanelAndTryAgainLoads() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The connected network info is kept so it can be put back after the offline launch.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = launch(MainActivity.class, null);
        // With no active network, launching shows the no-connection toast and the retry panel
        // instead of the home content.
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_home).getVisibility());

        shadowOf(network).setActiveNetworkInfo(connected);
        // Once the network is back, try again loads home, hides the panel and fills the sections.
        activity.findViewById(R.id.fl_empty).findViewById(R.id.btn_empty_try).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_empty).getVisibility());
        assertEquals("10 Quotes", text(activity.findViewById(R.id.ll_home_text), R.id.tv_no_text));
    }

    @Test
    public void allButtonsOpenTheirLists() {
        MainActivity activity = home();
        // The three arrays run in parallel: button, fragment class opened, and action bar title.
        // The latest and text buttons both open CategoryFragment2.
        int[] buttons = {R.id.button_all_latest, R.id.button_all_text, R.id.button_all_popular, R.id.button_all_top};
        Class<?>[] lists = {CategoryFragment2.class, CategoryFragment2.class, AltCategoryFragment.class, CategoryFragment4.class};
        String[] titles = {"Latest", "Latest", "Popular", "Top Liked"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertTrue(waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1));
            // With one back stack entry, the second fragment is the list that was opened.
            Fragment shown = activity.getSupportFragmentManager().getFragments().get(1);
            assertEquals(lists[i], shown.getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            if (i < 2) {
                // the text button opens the latest screen on its text tab
                assertEquals(i, ((ViewPager) shown.getView().findViewById(R.id.viewpager)).getCurrentItem());
            }
            // Back must pop the list and restore the Home title before the next button is tried.
            activity.onBackPressed();
            assertTrue(waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0));
            assertEquals("Home", activity.getSupportActionBar().getTitle());
        }
    }
}
