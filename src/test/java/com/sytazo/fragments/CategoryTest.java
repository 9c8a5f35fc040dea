/*
 * Robolectric tests of the categories screen reached from the drawer and of QuotesByCategory,
 * checked against names and ids from the test server. categories opens the entry through the
 * activity's navigation handler. grid polls the fragment managers until the tab's page has laid
 * out rows. names reads the labels of the rows laid out. tap sends a down and up touch pair at an
 * item's centre, so the item's own touch handling runs instead of a direct click. The tests cover
 * alphabetical tabs, search filtering, the footer of a short category and that a category lists
 * only its own text quotes, in service order.
 */
package com.sytazo.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sytazo.anzorizketab.AppTestBase;
import com.sytazo.anzorizketab.MainActivity;
import com.sytazo.anzorizketab.QuotesByCategory;
import com.sytazo.anzorizketab.R;
import com.sytazo.utils.UiHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The categories screen (image and text tabs, sorted by name, filtered from the search box) and
 * the quotes of one category it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends AppTestBase {

    public CategoryTest() {
        super(true);
    }

    /** Opens the categories from the drawer. */
    private static MainActivity categories() {
        MainActivity activity = launch(MainActivity.class, null);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The handler is called directly with the menu item, as a tap on the drawer entry would
        // call it.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_category));
        return activity;
    }

    /** Waits for the grid of the tab. */
    private static RecyclerView grid(MainActivity activity, int tab) {
        // A one-element array lets the lambda pass the found fragment out, since a lambda captures
        // only effectively final locals.
        Fragment[] page = new Fragment[1];
        // getFragments().get(1) is taken as the categories fragment, so the wait first needs more
        // than one fragment. The tag is the one FragmentPagerAdapter gives each page,
        // "android:switcher:<pager id>:<position>". Requiring child rows means the grid has been
        // bound, not just created.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 1
                && (page[0] = activity.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)) != null
                && page[0].getView() != null && ((RecyclerView) page[0].getView().findViewById(R.id.rv_category)).getChildCount() > 0));
        return page[0].getView().findViewById(R.id.rv_category);
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only rows that are laid out as children are read, which covers every item of these short
        // lists.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }

    /** A finger tap on the grid's item at this position. */
    private static void tap(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        // Item coordinates are relative to the grid, so the centre is its left or top plus half
        // its size. For an item at left 0 and width 300, x is 150.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which reads as a tap and not a long
        // press or a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tabsListTheCategoriesAndATapOpensItsQuotes() {
        MainActivity activity = categories();
        RecyclerView images = grid(activity, 0);
        // The image tab lists its names alphabetically.
        assertEquals(Arrays.asList("Friendship", "Life", "Love", "Motivation", "Nature"), names(images));

        activity.findViewById(R.id.tv_tab_text).performClick();
        RecyclerView texts = grid(activity, 1);
        // The text page can exist before the pager settles on it, so the wait also needs the
        // current item to be 1.
        assertTrue(waitFor(() -> activity.<android.support.v4.view.ViewPager>findViewById(R.id.viewpager).getCurrentItem() == 1));
        assertEquals(Arrays.asList("Friendship", "Life", "Love", "Motivation", "Wisdom"), names(texts));

        // Position 4 is Wisdom. The opened intent carries its id 6, its name and pos 1, which is
        // the index of the text tab it came from.
        tap(texts, 4);
        Intent opened = nextStarted(activity);
        assertEquals(QuotesByCategory.class.getName(), opened.getComponent().getClassName());
        assertEquals("6", opened.getStringExtra("cid"));
        assertEquals("Wisdom", opened.getStringExtra("cname"));
        assertEquals(1, opened.getIntExtra("pos", -1));
    }

    @Test
    public void searchFiltersTheNamesAndATapOpensTheMatch() {
        MainActivity activity = categories();
        RecyclerView images = grid(activity, 0);
        MenuItem search = activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView box = (SearchView) search.getActionView();

        // any case, anywhere in the name
        box.setQuery("N", false);
        assertTrue(waitFor(() -> images.getAdapter().getItemCount() == 3));
        assertEquals(Arrays.asList("Friendship", "Motivation", "Nature"), names(images));
        // Position 2 in the filtered list is Nature (id 5), not the unfiltered position 2 (Love),
        // so the tap must resolve through the filtered items. pos is 0 for the image tab.
        tap(images, 2);
        Intent opened = nextStarted(activity);
        assertEquals("5", opened.getStringExtra("cid"));
        assertEquals("Nature", opened.getStringExtra("cname"));
        assertEquals(0, opened.getIntExtra("pos", -1));

        // An empty query restores all five categories.
        box.setQuery("", false);
        assertTrue(waitFor(() -> images.getAdapter().getItemCount() == 5));
    }

    /**
     * A category of fewer than 10 image quotes: its one page ends the paging, and the footer row,
     * below the screen until the user scrolls to it, shows no spinner.
     */
    @Test
    public void aShortCategoryHidesTheFooterAtItsEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class);
        // Category 3 is opened without a pos extra.
        intent.putExtra("cid", "3");
        intent.putExtra("cname", "Motivation");
        QuotesByCategory activity = launch(QuotesByCategory.class, intent);
        RecyclerView grid = activity.findViewById(R.id.rv_quotes_list);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        // Five rows are four quotes plus the footer row at position 4.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Waits until no row shows its picture-loading spinner, meaning the visible pictures have
        // loaded.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).findViewById(R.id.pb_image_by_cat).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        }));
        // The local pictures come sooner than the half-second load-more delay and the empty page;
        // on a phone's network they come later, so the user scrolls after the paging has ended.
        long shown = SystemClock.uptimeMillis();
        // One second is allowed to pass after the pictures show, longer than the half-second
        // load-more delay, before the user scrolls.
        assertTrue(waitFor(() -> SystemClock.uptimeMillis() - shown >= 1000));
        // Scrolling brings the footer into view. Its spinner must be GONE because paging has
        // ended.
        grid.scrollToPosition(4);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(4) != null
                && grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.pb).getVisibility() == View.GONE));
    }

    @Test
    public void quotesByCategoryShowsOnlyThatCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class);
        intent.putExtra("cid", "6");
        intent.putExtra("cname", "Wisdom");
        intent.putExtra("pos", 1);
        QuotesByCategory activity = launch(QuotesByCategory.class, intent);
        RecyclerView list = activity.findViewById(R.id.rv_quotes_list);
        assertTrue(waitFor(() -> list.getAdapter() != null));

        assertEquals("Wisdom", activity.<Toolbar>findViewById(R.id.toolbar_quotes_by_cat).getTitle());
        // The service's text quotes for this device are filtered down to category 6, keeping
        // server order, as the expected list.
        JSONArray all = server.quotes("text", new UiHelper(activity).getDeviceId());
        List<String> wisdom = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("cat_id").equals("6")) {
                wisdom.add(all.getJSONObject(i).getString("quote"));
            }
        }
        List<String> shown = new ArrayList<>();
        // The last adapter item is the footer, so it is skipped. Each row is scrolled into view
        // first because the recycler only has holders for rows on screen.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            int row = i;
            list.scrollToPosition(row);
            assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(row) != null));
            shown.add(((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_quote)).getText().toString());
        }
        // There are four Wisdom quotes, and the screen shows them in the same order as the
        // service.
        assertEquals(4, wisdom.size());
        assertEquals(wisdom, shown);
    }
}
