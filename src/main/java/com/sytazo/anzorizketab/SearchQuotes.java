/*
 * Shows search results for one query in two tabs, image quotes and text quotes, each a QuotesPage
 * built over its own inflated list layout. Both pages are created in onCreate, and so start
 * loading, before the pager is set up. The adapter then only attaches and detaches these ready
 * views, and the tab strip takes its labels from getPageTitle.
 */
package com.sytazo.anzorizketab;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sytazo.utils.UiHelper;

/**
 * The image and the text quotes matching the query (extra search), in two tabs opened at the tab
 * of extra pos (0 image, 1 text).
 */
public class SearchQuotes extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    UiHelper uiHelper;
    /**
     * Index 0 holds the image list and index 1 the text list; the index doubles as the QuotesPage
     * type.
     */
    View[] pages = new View[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_quotes);
        String search = getIntent().getStringExtra("search");
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = findViewById(R.id.tab_search);
        viewPager = findViewById(R.id.vp_search);
        for (int i = 0; i < pages.length; i++) {
            // Inflated against the pager for its layout parameters but not attached; the adapter
            // adds it later.
            pages[i] = getLayoutInflater().inflate(R.layout.layout_quotes_by_category_list, viewPager, false);
            // No reference is kept, since the recycler view's listeners refer to the instance. The
            // category id is empty and the query goes in as search text, so the method becomes
            // image_quotes_search or text_quotes_search.
            new QuotesByCategory.QuotesPage(this, pages[i], i, "quotes_search", "", search);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view. It stays in pages with its loaded quotes and is added
                // back when its tab returns.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.image : R.string.text);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager so the selected tab follows the page; without the extra
        // the image tab opens.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
