/*
 * Shows a two-page swipeable pager with two text tabs above it, where tab 0 stands for page 0 and
 * tab 1 for page 1. Swiping reaches selectTab through the page listener, and tapping a tab calls
 * selectTab and then moves the pager, so the highlight and the page stay in step either way. The
 * inner adapter builds both pages as child fragments through PopularQuotesFragment's newInstance,
 * passing each page its position.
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

import com.sytazo.utils.UiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AltCategoryFragment extends android.support.v4.app.Fragment {

    ViewPager viewPager;
    AltCategoryPagerAdapter adapter;
    TextView imageTab, textTab;
    UiHelper uiHelper;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(com.sytazo.anzorizketab.R.layout.fragment_category, container, false);
        uiHelper = new UiHelper(getActivity());
        viewPager = (ViewPager) view.findViewById(com.sytazo.anzorizketab.R.id.viewpager);
        // A limit of 3 is more than the two pages, so once both pages exist neither is destroyed
        // as the user moves between them.
        viewPager.setOffscreenPageLimit(3);
        imageTab = (TextView) view.findViewById(com.sytazo.anzorizketab.R.id.tv_tab_image);
        textTab = (TextView) view.findViewById(com.sytazo.anzorizketab.R.id.tv_tab_text);
        progressBar = (CircularProgressBar) view.findViewById(com.sytazo.anzorizketab.R.id.pb_cat);
        emptyLayout = (LinearLayout) view.findViewById(com.sytazo.anzorizketab.R.id.ll_empty);

        // Nothing is loaded at this level, so the progress and empty views are hidden and the
        // pager is shown straight away.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls that change the page, which keeps
                // the tab colors matched to the visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter = new AltCategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is set first; if the pager then changes page, onPageSelected
                // repaints the same tab, so the end result is the same.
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

        return view;
    }

    /**
     * Position 0 gives the image tab the gradient color and selected background and resets the
     * text tab to white and unselected; any other position, for example 1, falls to default and
     * does the reverse.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), com.sytazo.anzorizketab.R.color.gradient_color_1));
                textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), com.sytazo.anzorizketab.R.color.white));
                imageTab.setBackgroundResource(com.sytazo.anzorizketab.R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(com.sytazo.anzorizketab.R.drawable.bg_tab_cat_unselected);
                break;
            default:
                textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), com.sytazo.anzorizketab.R.color.gradient_color_1));
                imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), com.sytazo.anzorizketab.R.color.white));
                textTab.setBackgroundResource(com.sytazo.anzorizketab.R.drawable.bg_tab_cat_selected);
                imageTab.setBackgroundResource(com.sytazo.anzorizketab.R.drawable.bg_tab_cat_unselected);
                break;
        }
    }

    /**
     * FragmentPagerAdapter keeps the pages it creates in the child manager and calls getItem only
     * for a page it does not already hold.
     */
    public class AltCategoryPagerAdapter extends FragmentPagerAdapter {
        AltCategoryPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The position is passed on, so page 0 and page 1 are the same fragment type, told
            // apart only by that number.
            return new PopularQuotesFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
