/*
 * Hosts a two-page ViewPager, whose pages are TopLikesFragment instances for image quotes (page 0)
 * and text quotes (page 1), with two tab labels kept in step with it. Swiping reaches selectTab
 * through onPageSelected. Tapping a label calls selectTab and then setCurrentItem. The progress
 * bar and empty layout are hidden at once, because each page shows its own loading and empty
 * views.
 */
package com.sytazo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
public class CategoryFragment4 extends Fragment {

    UiHelper quoteApi;
    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    /**
     * Gives the chosen label gradient_color_1 text on the selected background and the other label
     * white text on the unselected one. Any tabNo other than 0 selects the text tab, which matches
     * the pager's two pages.
     */
    private void selectTab(int tabNo){
        if (tabNo == 0){
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }else {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        quoteApi = new UiHelper(getActivity());

        viewPager = v.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so once both pages are built they stay.
        // Switching tabs then does not rebuild a page and restart its list from page 1.
        viewPager.setOffscreenPageLimit(3);

        imageTab = v.findViewById(R.id.tv_tab_image);
        textTab = v.findViewById(R.id.tv_tab_text);

        progressBar = v.findViewById(R.id.pb_cat);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // Keeps the highlighted label correct when the user swipes instead of tapping.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { selectTab(position); }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // The child fragment manager from getChildFragmentManager() ties the pages to this
        // fragment's lifecycle.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is set directly, so it changes at once. It is applied again if
                // onPageSelected fires, which does no harm because selectTab only sets colours.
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

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public Fragment getItem(int position) {
            // newInstance is an instance method, so a spare TopLikesFragment is built only to call
            // it. The position goes in as "someInt", and 0 means image quotes.
            return new TopLikesFragment().newInstance(position);
        }

        /**
         * Two pages, matching the two labels and the 0/else split in selectTab.
         */
        @Override
        public int getCount() { return 2; }
    }
}
