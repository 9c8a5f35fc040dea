/*
 * Pages through text quotes passed in the intent, starting at a given index, and shows each
 * quote's text in a page inflated from its own layout. The pager adapter builds a page per
 * position from the quote list and removes it from the pager when the pager drops it.
 */
package com.sytazo.anzorizketab;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytazo.items.Quote;
import com.sytazo.utils.UiHelper;

import java.util.ArrayList;

/**
 * The text quotes of extra arr paged from extra pos.
 */
public class QuoteDetailsText extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    ArrayList<Quote> quotes;
    UiHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_text);
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_quote_details_text);
        toolbar.setTitle(getString(R.string.quote_details_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.vp_quote_details_text);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return quotes.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflating with the container but without attaching gives the page the
                // container's layout parameters and returns the page itself. That page is added by
                // hand and returned as the key, whereas attaching would return the container
                // instead.
                View page = getLayoutInflater().inflate(R.layout.layout_quote_details_text_page, container, false);
                ((TextView) page.findViewById(R.id.tv_details_text_quote)).setText(quotes.get(position).getText());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Must follow setAdapter. Without the pos extra the first quote opens, and an index past
        // the end lands on the last page.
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
