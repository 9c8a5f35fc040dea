/*
 * Shows two tabs over a two-page pager whose pages list saved image files through
 * MyCollectionFragment, with tab 0 labelled by the my_quotes string and tab 1 by the saved string.
 * MyCollectionFragment reads the page position as its content type, so page 0 scans only the
 * my_quotes subfolder and page 1 scans the whole app folder, including that subfolder. Swipes and
 * tab taps both end in selectTab, which recolors the two tabs to match the page.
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

public class CategoryFragment3 extends android.support.v4.app.Fragment {

    ViewPager viewPager;
    CategoryPagerAdapter adapter;
    TextView imageTab, textTab;
    UiHelper uiHelper;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(com.sytazo.anzorizketab.R.layout.fragment_category, container, false);
        uiHelper = new UiHelper(getActivity());
        viewPager = (ViewPager) view.findViewById(com.sytazo.anzorizketab.R.id.viewpager);
        // With only two pages, a limit of 3 keeps both alive as the user moves between them, so
        // neither rescans from a fresh view on each switch.
        viewPager.setOffscreenPageLimit(3);
        imageTab = (TextView) view.findViewById(com.sytazo.anzorizketab.R.id.tv_tab_image);
        textTab = (TextView) view.findViewById(com.sytazo.anzorizketab.R.id.tv_tab_text);
        progressBar = (CircularProgressBar) view.findViewById(com.sytazo.anzorizketab.R.id.pb_cat);
        emptyLayout = (LinearLayout) view.findViewById(com.sytazo.anzorizketab.R.id.ll_empty);

        // These labels override the text the layout gives the tabs; the same fragment_category
        // layout is also inflated by AltCategoryFragment with its own labels.
        imageTab.setText(getString(com.sytazo.anzorizketab.R.string.my_quotes));
        textTab.setText(getString(com.sytazo.anzorizketab.R.string.saved));

        // The pages do their own scanning, so this level shows no progress or empty state and
        // reveals the pager at once.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Runs when a swipe or setCurrentItem changes the page, so the highlighted tab
                // follows the visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        adapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab tap sets the highlight directly and then moves the pager; a resulting page
                // change calls selectTab again with the same index.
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
     * Index 0 highlights imageTab, the my_quotes tab; every other index falls to default and
     * highlights textTab, the saved tab.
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
     * FragmentPagerAdapter keeps created pages in the child fragment manager and calls getItem
     * only for pages it does not yet hold.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Position 0 or 1 becomes MyCollectionFragment's content type: 0 scans the my_quotes
            // folder, and 1 scans the app folder.
            return new MyCollectionFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages, one per tab; a third page would have no tab of its own, and selectTab
            // would highlight textTab for it as it does for page 1.
            return 2;
        }
    }
}
