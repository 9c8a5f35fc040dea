/*
 * Shows a swipeable screen of two pages with two text tabs above it, and keeps the tab highlight
 * in step with the visible page. A tab tap and a page swipe both end in selectTab and a matching
 * pager position, so the highlight and the page move together however the user navigates. An
 * optional "from" argument equal to "text" opens the screen on the second page instead of the
 * first.
 */
package com.sytazo.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import com.sytazo.anzorizketab.R;
import com.sytazo.utils.UiHelper;

public class CategoryFragment2 extends android.support.v4.app.Fragment {

    /**
     * Gives each of the two pages a fresh LatestFragment2 built through newInstance(position); the
     * page index is the only value passed on.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return new LatestFragment2().newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at two to match the two tabs; selectTab treats 0 as the image tab and any
            // other index as the text tab.
            return 2;
        }

    }
    CategoryPagerAdapter pagerAdapter;
    ViewPager pager;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    UiHelper apiHelper;
    String fromTab = "";

    /**
     * Recolours and re-backgrounds both tabs in one call, so exactly one tab looks selected
     * afterwards; pos 0 highlights the image tab and any other value highlights the text tab.
     */
    private void selectTab(int pos) {
        TextView selected, unselected;
        if(pos == 0) {
            selected = imageTab;
            unselected = textTab;
        }
        else {
            selected = textTab;
            unselected = imageTab;
        }
        selected.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
        unselected.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
        selected.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        unselected.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        apiHelper = new UiHelper(getActivity());
        // Without arguments getArguments() gives nothing to read, and the exception is only
        // logged; fromTab then stays "" and the pager opens on the image tab.
        try {
            fromTab = getArguments().getString("from");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pager = (ViewPager)v.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both child pages alive, so swiping between them
        // does not rebuild either one.
        pager.setOffscreenPageLimit(3);
        imageTab = (TextView)v.findViewById(R.id.tv_tab_image);
        textTab = (TextView)v.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar)v.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout)v.findViewById(R.id.ll_empty);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This fires for user swipes and for setCurrentItem calls alike, so the highlight
                // follows the page whichever way it changed.
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // getString returns null when the bundle has no "from" key, hence the null check; any
        // value other than "text" leaves the pager on page 0.
        if(fromTab != null && fromTab.equals("text")) {
            selectTab(1);
            pager.setCurrentItem(1);
        }
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                pager.setCurrentItem(0);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                pager.setCurrentItem(1);
            }
        });
        return v;
    }
}
