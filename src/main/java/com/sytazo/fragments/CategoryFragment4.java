package com.sytazo.fragments;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytazo.anzorizketab.R;
import com.sytazo.utils.UiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/* Two tabs, image quotes and text quotes, each showing the top liked quotes */
public class CategoryFragment4 extends g {

    UiHelper quoteApi;
    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    /**
     * Tab 0 is image quotes and any other number is text quotes; the selected tab gets the accent
     * color and selected background.
     */
    private void selectTab(int tabNo){
        if (tabNo == 0){
            imageTab.setTextColor(ContextCompat.getColor(n(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(n(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }else {
            textTab.setTextColor(ContextCompat.getColor(n(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(n(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        quoteApi = new UiHelper(n());

        viewPager = v.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side alive, which covers both tabs, so switching tabs
        // does not rebuild them and reload their first page.
        viewPager.setOffscreenPageLimit(3);

        imageTab = v.findViewById(R.id.tv_tab_image);
        textTab = v.findViewById(R.id.tv_tab_text);

        progressBar = v.findViewById(R.id.pb_cat);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // Keeps the tab highlighting in sync when the user swipes instead of tapping a tab.
        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position) { selectTab(position); }

            @Override
            public void a(int arg0, float arg1, int arg2) { }

            @Override
            public void b(int arg0) { }
        });

        // The child fragment manager from q() ties the pages to this fragment's lifecycle.
        pagerAdapter = new CategoryPagerAdapter(q());
        viewPager.setAdapter(pagerAdapter);
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        return v;
    }

    public class CategoryPagerAdapter extends p {

        CategoryPagerAdapter(l fm) { super(fm); }

        @Override
        public g a(int position) {
            // The position is the quote type: page 0 lists image quotes, page 1 text quotes.
            return new TopLikesFragment().newInstance(position);
        }

        @Override
        public int b() { return 2; }
    }
}
