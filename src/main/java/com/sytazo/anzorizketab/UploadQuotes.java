/*
 * Upload screen with two swipeable pages, image upload at position 0 and text upload at position
 * 1, shown through a ViewPager. Two TextViews act as tabs. Clicking one highlights it and moves
 * the pager, while swiping reaches selectTab through the page change listener, so tab styling
 * follows the visible page either way. The toolbar's up arrow behaves like back.
 */
package com.sytazo.anzorizketab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sytazo.fragments.UploadTextFragment;
import com.sytazo.fragments.UploadWallFragment;
import com.sytazo.utils.UiHelper;

public class UploadQuotes extends AppCompatActivity
{
    Toolbar toolbar;
    UiHelper uiHelper;
    ViewPager viewPager;
    UploadPagerAdapter pagerAdapter;
    TextView imageTab;
    TextView textTab;

    /**
     * Position 0 highlights the image tab and any other value highlights the text tab. The
     * selected tab gets gradient-colored text and the selected background, and the other gets
     * white text and the unselected background.
     */
    private void selectTab(int pos)
    {
        TextView tabToDeselect;
        if(pos == 0)
        {
            imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gradient_color_1));
            textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));

            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            tabToDeselect=textTab;
        }
        else
        {
            textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gradient_color_1));
            imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));

            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            tabToDeselect=imageTab;
        }

        tabToDeselect.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_quotes);

        toolbar=(Toolbar) findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getResources().getString(R.string.upload));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uiHelper=new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());

        viewPager = (ViewPager)findViewById(R.id.viewpager_uploads);
        imageTab = (TextView) findViewById(R.id.tv_tab_image);
        textTab = (TextView) findViewById(R.id.tv_tab_text);

        pagerAdapter = new UploadPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        imageTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Highlights at once; if the page really changes, onPageSelected applies the same
                // selection again.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up is treated as back, but the item still goes on to super and its result is returned.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen fragments and ask for them again, so
     * getItem builds a new fragment on every call. The default branch returns the text page,
     * though getCount limits positions to 0 and 1.
     */
    class UploadPagerAdapter extends FragmentStatePagerAdapter
    {
        UploadPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                // newInstance is called on a freshly built fragment and receives the page
                // position.
                case 0 : return new UploadWallFragment().newInstance(position);
                case 1 : return new UploadTextFragment().newInstance(position);
                default: return new UploadTextFragment().newInstance(position);
            }
        }

        @Override
        public int getCount()
        {
            return 2;
        }
    }
}
