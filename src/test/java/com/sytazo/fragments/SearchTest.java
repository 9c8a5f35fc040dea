/*
 * Checks the search screen from two entry points: Home's toolbar search, and an Intent built by
 * hand. The first test submits a query and reads back the Intent Home starts, checking its
 * "search" and "pos" extras. It then launches SearchQuotes with that Intent and counts the rows on
 * both tabs. The helper page() picks a tab's view out of the ViewPager by its list's layout
 * manager and waits until that tab has finished loading. The second test checks that a query with
 * no match shows the empty message on both tabs.
 */
package com.sytazo.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sytazo.anzorizketab.AppTestBase;
import com.sytazo.anzorizketab.MainActivity;
import com.sytazo.anzorizketab.R;
import com.sytazo.anzorizketab.SearchQuotes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search from Home's search box: the search screen's image and text tabs list the quotes that
 * match (image quotes by their category's name, text quotes by their text).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    public SearchTest() {
        super(true);
    }

    /** The page of the image (grid) or the text tab, once its first answer is shown. */
    private static View page(SearchQuotes activity, boolean images) {
        ViewPager pager = activity.findViewById(R.id.vp_search);
        View[] page = new View[1];
        // The pager's children are scanned again on each poll, because a page's view may not exist
        // yet; page is a one-slot array so the lambda can store its pick.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_quotes_list);
                // instanceof binds tighter than ==, so this matches a grid list when images is
                // true and a non-grid list when it is false.
                if (list.getLayoutManager() instanceof GridLayoutManager == images) {
                    page[0] = pager.getChildAt(i);
                }
            }
            // A tab counts as loaded once its progress bar is gone and either an adapter is set or
            // the empty block is visible, so a load that finds nothing also ends the wait.
            return page[0] != null && page[0].findViewById(R.id.pb_quotes_list).getVisibility() == View.GONE
                    && (list(page[0]).getAdapter() != null || page[0].findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        }));
        return page[0];
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.rv_quotes_list);
    }

    @Test
    public void searchFromHomeListsTheMatchingQuotes() {
        MainActivity home = launch(MainActivity.class, null);
        MenuItem search = home.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.search);
        // The menu item is expanded first so that its SearchView is in place before the query is
        // submitted; the true argument submits it rather than only typing it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("life", true);
        // Home's Intent is only read back here; the search screen is launched by hand below.
        Intent intent = nextStarted(home);
        assertEquals(SearchQuotes.class.getName(), intent.getComponent().getClassName());
        assertEquals("life", intent.getStringExtra("search"));
        // The default of -1 makes the check fail if the "pos" extra is missing.
        assertEquals(0, intent.getIntExtra("pos", -1));

        SearchQuotes activity = launch(SearchQuotes.class, intent);
        assertEquals(0, activity.<ViewPager>findViewById(R.id.vp_search).getCurrentItem());
        // image quotes match by category: the four of "Life" and the footer row
        RecyclerView images = list(page(activity, true));
        assertEquals(5, images.getAdapter().getItemCount());
        // text quotes match by text: four contain "life"
        RecyclerView texts = list(page(activity, false));
        assertEquals(5, texts.getAdapter().getItemCount());
        // Rows 0 to 3 are the matches and row 4 is the footer. Each row is scrolled to and waited
        // for, because RecyclerView binds only the rows it has laid out; row holds a copy of i
        // because the lambda needs an effectively final variable.
        for (int i = 0; i < 4; i++) {
            int row = i;
            texts.scrollToPosition(row);
            assertTrue(waitFor(() -> texts.findViewHolderForAdapterPosition(row) != null));
            String quote = ((TextView) texts.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_quote)).getText().toString();
            // The quote text doubles as the failure message, and the match ignores case, so "Life"
            // also passes.
            assertTrue(quote, quote.toLowerCase().contains("life"));
        }
    }

    @Test
    public void noMatchShowsTheEmptyMessage() {
        // Built by hand rather than through Home, so the test can ask for tab 1 directly with a
        // query it expects to match nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchQuotes.class);
        intent.putExtra("search", "zebra");
        intent.putExtra("pos", 1);
        SearchQuotes activity = launch(SearchQuotes.class, intent);
        assertEquals(1, activity.<ViewPager>findViewById(R.id.vp_search).getCurrentItem());
        // The image grid is checked first, then the text list; with only two pages, the ViewPager
        // keeps both views attached.
        for (boolean images : new boolean[]{true, false}) {
            View page = page(activity, images);
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_empty).getVisibility());
            assertEquals("No quotes found.", ((TextView) page.findViewById(R.id.tv_empty)).getText().toString());
            assertEquals(View.GONE, list(page).getVisibility());
        }
    }
}
