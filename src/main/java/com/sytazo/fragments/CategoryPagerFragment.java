/*
 * Shows two tabs of stored quotes with no loading step of its own. The pager is attached at once,
 * and each page is a LatestFragment whose content type is its position: 0 for the image grid and 1
 * for the text list. Header clicks call selectTab and move the pager, and swipes reach selectTab
 * through the page listener, so the header colors follow the visible page. It reuses the category
 * layout and hides that layout's progress bar and empty view.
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

public class CategoryPagerFragment extends Fragment {
    PagesAdapter pagerAdapter;
    CircularProgressBar progressBar;
    UiHelper connectionHelper;
    TextView tabImage;
    TextView tabText;
    ViewPager viewPager;
    LinearLayout emptyLayout;

    /**
     * Unlike CategoryFragment, there is no null check on getActivity(), so this assumes the
     * fragment is attached.
     */
    private void selectTab(int position) {
        if (position == 0) {
            this.tabImage.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            this.tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            this.tabImage.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            this.tabText.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            return;
        }
        this.tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
        this.tabImage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        this.tabText.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        this.tabImage.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        this.connectionHelper = new UiHelper(getActivity());
        this.viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // A limit above the two pages keeps both page fragments alive while switching.
        this.viewPager.setOffscreenPageLimit(3);
        this.tabImage = (TextView) v.findViewById(R.id.tv_tab_image);
        this.tabText = (TextView) v.findViewById(R.id.tv_tab_text);
        this.progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        this.emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        // Nothing is loaded here, so the empty view and the progress bar from the shared layout
        // are hidden straight away.
        this.emptyLayout.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.VISIBLE);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CategoryPagerFragment.this.selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pages are child fragments of this fragment, managed through
        // getChildFragmentManager().
        this.pagerAdapter = new PagesAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Recolors first and then switches pages. When the page actually changes, setCurrentItem
        // also triggers onPageSelected, which recolors again with the same position.
        this.tabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryPagerFragment.this.selectTab(0);
                CategoryPagerFragment.this.viewPager.setCurrentItem(0);
            }
        });
        this.tabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryPagerFragment.this.selectTab(1);
                CategoryPagerFragment.this.viewPager.setCurrentItem(1);
            }
        });
        return v;
    }

    public class PagesAdapter extends FragmentPagerAdapter {
        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // newInstance is an instance method, so a LatestFragment is constructed only to call
            // it. The returned fragment carries position as someInt, which becomes its content
            // type.
            return new LatestFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two headers that selectTab handles.
            return 2;
        }
    }
}
