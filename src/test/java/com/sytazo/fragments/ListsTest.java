package com.sytazo.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytazo.anzorizketab.AppTestBase;
import com.sytazo.anzorizketab.MainActivity;
import com.sytazo.anzorizketab.R;
import com.sytazo.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The latest, popular and top-liked lists: their order, and their paging (10 a page, the next
 * page when scrolled near the end, an empty page ends it). The seed has 18 quotes of each type.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

    public ListsTest() {
        super(true);
    }

    /** Opens a drawer entry (or, for 0, Home's "all popular" button) and returns the list of a tab. */
    private static RecyclerView open(int entry, int tab) {
        MainActivity activity = launch(MainActivity.class, null);
        if (entry == 0) {
            activity.findViewById(R.id.button_all_popular).performClick();
        } else {
            NavigationView drawer = activity.findViewById(R.id.nav_view);
            activity.onNavigationItemSelected(drawer.getMenu().findItem(entry));
        }
        // The tabs fragment is taken as the activity's second fragment, so wait until there are at
        // least two.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 1));
        Fragment tabs = activity.getSupportFragmentManager().getFragments().get(1);
        if (tab == 1) {
            tabs.getView().findViewById(R.id.tv_tab_text).performClick();
        }
        Fragment[] page = new Fragment[1];
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and the
        // page's view can still be null once its fragment is found.
        assertTrue(waitFor(() -> (page[0] = tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)) != null && page[0].getView() != null));
        View view = page[0].getView();
        // This also returns on a failed load, where the empty view shows and the adapter may never
        // be set.
        assertTrue(waitFor(() -> ((RecyclerView) view.findViewById(R.id.rv_latest)).getAdapter() != null
                || view.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));
        return view.findViewById(R.id.rv_latest);
    }

    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A holder exists only for a row that has been laid out, so wait for the scroll to be laid
        // out.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) scrollTo(list, position).findViewById(id)).getText().toString();
    }

    /**
     * The first page of 10 and the footer row; the second page of 8 once scrolled near the end;
     * the empty third page ends the paging and hides the footer's spinner.
     */
    private static void assertPaging(RecyclerView list) {
        // The 10 quotes of page 1 plus the footer row.
        assertEquals(11, list.getAdapter().getItemCount());
        // Showing the footer at position 10 asks for page 2.
        scrollTo(list, 10);
        // The 18 quotes plus the footer.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 19));
        View footer = scrollTo(list, 18).findViewById(R.id.pb);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Page 3 comes back empty, which ends the paging.
        assertTrue(waitFor(() -> footer.getVisibility() == View.GONE));
        // Bringing the footer back into view must not load again, so the count stays 19.
        scrollTo(list, 0);
        scrollTo(list, 18);
        assertEquals(19, list.getAdapter().getItemCount());
    }

    @Test
    public void latestImagesNewestFirstInPages() {
        RecyclerView list = open(R.id.nav_latest, 0);
        assertPaging(list);
        // the newest image quote (18) has 66 views, the oldest (1) 120
        assertEquals("66", text(list, 0, R.id.tv_img_views));
        assertEquals("120", text(list, 17, R.id.tv_img_views));
    }

    @Test
    public void popularTextsByViewsInPages() {
        RecyclerView list = open(0, 1);
        assertPaging(list);
        assertEquals("The journey of a thousand miles begins with one step.", text(list, 0, R.id.tv_quote));
        assertEquals("Wonder is the beginning of wisdom.", text(list, 17, R.id.tv_quote));
        // its view made again, as a pager does with a page it let go, lists from the first page
        MainActivity activity = (MainActivity) list.getContext();
        FragmentManager pages = activity.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager();
        Fragment page = pages.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        // commitNow runs each step at once, so the view is rebuilt before the next line reads it.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        RecyclerView again = page.getView().findViewById(R.id.rv_latest);
        assertTrue(waitFor(() -> again.getAdapter() != null));
        assertEquals(11, again.getAdapter().getItemCount());
        // the views icon is tinted black, not with a resource id taken for a colour
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) scrollTo(list, 17).findViewById(R.id.iv_views_text)).getColorFilter());
    }

    @Test
    public void topLikedImagesByLikesInPages() {
        RecyclerView list = open(R.id.nav_topLiked, 0);
        assertPaging(list);
        assertEquals("40", text(list, 0, R.id.tv_img_likes));
        assertEquals("1", text(list, 17, R.id.tv_img_likes));
    }

    @Test
    public void aFailedLoadShowsTheServerErrorAndTryAgainLoads() throws Exception {
        // The server is stopped before opening, so the first load fails.
        server.stop();
        RecyclerView list = open(R.id.nav_latest, 1);
        View page = (View) list.getParent();
        assertEquals("Server error. Please try again later.", ((TextView) page.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        server.start();
        // Port 0 picks a free port on each start, so the app is pointed at the new URL.
        AppConfig.SERVER_URL = server.url();
        page.findViewById(R.id.btn_empty_try).performClick();
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
