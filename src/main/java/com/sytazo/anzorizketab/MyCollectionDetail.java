/*
 * Shows image files saved on the device full screen, one per swipe page, starting at a given
 * index, with a share button for the page on screen. The path list from the intent feeds two
 * places. The pager adapter builds one ImageView per position and hands it to Picasso. The share
 * listener reads the same list at the pager's current index.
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
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.sytazo.utils.UiHelper;

import java.util.ArrayList;

/**
 * The saved image files of extra array (absolute paths) paged from extra pos, with share for the
 * shown one.
 */
public class MyCollectionDetail extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    Button shareButton;
    ArrayList<String> filePaths;
    UiHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_detail);
        filePaths = (ArrayList<String>) getIntent().getSerializableExtra("array");
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_my_collection_detail);
        toolbar.setTitle(getString(R.string.my_collection));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.vp_my_collection_detail);
        shareButton = findViewById(R.id.button_my_collection_share);

        // Each page is a bare ImageView that serves as its own key: instantiateItem returns the
        // view it added, so isViewFromObject needs only identity, and destroyItem removes that
        // same view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return filePaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(MyCollectionDetail.this);
                Picasso.get().load("file://" + filePaths.get(position)).placeholder(R.drawable.placeholder).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter so the start index has pages to land on; a missing extra opens
        // page 0, and ViewPager clamps an index past the end to the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index at click time, so the file shared is the one on screen, not the
                // one the screen opened at.
                uiHelper.shareImage(filePaths.get(viewPager.getCurrentItem()));
            }
        });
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
