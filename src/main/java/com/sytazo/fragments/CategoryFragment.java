/*
 * Hosts two tabs of categories, images and text, that are loaded from the server in one request.
 * onCreateView builds the views and the pager adapter, then calls loadCategories. When the network
 * is available, a CategoryListTask requests get_cat_list, and its listener fills pageOneItems and
 * pageTwoItems before attaching pagerAdapter. The pager adapter then creates one
 * CategoryByTypeFragment per tab from those lists, which is why the lists must be filled before
 * setAdapter. Tab headers and page swipes both go through selectTab to recolor the two headers,
 * and the retry button reruns loadCategories.
 */
package com.sytazo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytazo.anzorizketab.R;
import com.sytazo.interfaces.CategoryListListener;
import com.sytazo.items.CategoryItem;
import com.sytazo.network.CategoryListTask;
import com.sytazo.utils.UiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    /**
     * Image categories shown on tab 0, filled by a successful load.
     */
    ArrayList<CategoryItem> pageOneItems;
    /**
     * Text categories shown on tab 1, filled by a successful load.
     */
    ArrayList<CategoryItem> pageTwoItems;
    CategoryTabsAdapter pagerAdapter;
    CircularProgressBar progressBar;
    UiHelper connectionHelper;
    TextView tabImage;
    TextView tabText;
    ViewPager viewPager;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    /**
     * Set when the server reports failure, and read by showContent(false).
     */
    String errorMessage;

    /**
     * The empty view shows errorMessage, which a failed load sets.
     */
    private void showContent(Boolean isContent) {
        if (isContent) {
            this.emptyLayout.setVisibility(View.GONE);
            this.viewPager.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyText.setText(this.errorMessage);
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.viewPager.setVisibility(View.GONE);

    }

    private void loadCategories() {
        // With no network, no task runs and the views keep whatever state they already have.
        // Otherwise the request is built by getApiRequest with the get_cat_list action, and every
        // other argument is zero, an empty string or null.
        if (this.connectionHelper.isNetworkAvailable()) {
            new CategoryListTask(new CategoryListListener() {
                @Override
                public void onStart() {
                    // Before the request starts, the progress bar is the only one of these three
                    // views left visible.
                    CategoryFragment.this.emptyLayout.setVisibility(View.GONE);
                    CategoryFragment.this.viewPager.setVisibility(View.GONE);
                    CategoryFragment.this.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String status, String success, String message, ArrayList<CategoryItem> imageCategories, ArrayList<CategoryItem> textCategories) {
                    // The result can arrive after the fragment has left its host; getActivity()
                    // being null then skips every view update.
                    if (CategoryFragment.this.getActivity() != null) {
                        // A status of "1" means the request succeeded. Within that, a success of
                        // "-1" is a refusal whose message appears in an error dialog, and any
                        // other success value fills both lists. Example: status "1" with success
                        // "1" adds imageCategories to tab 0 and textCategories to tab 1.
                        if (status.equals("1")) {
                            if (!success.equals("-1")) {
                                // Items are appended rather than replaced. They are added before
                                // setAdapter so that the pages created by getItem already see
                                // them.
                                CategoryFragment.this.pageOneItems.addAll(imageCategories);
                                CategoryFragment.this.pageTwoItems.addAll(textCategories);
                                CategoryFragment.this.progressBar.setVisibility(View.INVISIBLE);
                                CategoryFragment.this.viewPager.setAdapter(CategoryFragment.this.pagerAdapter);
                                CategoryFragment.this.showContent(true);
                            } else {
                                // The pager and the empty view both stay hidden from onStart, so
                                // the dialog is the only report of the refusal.
                                CategoryFragment.this.connectionHelper.showErrorDialog(CategoryFragment.this.getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // Any status other than "1" shows the server error twice: in the empty
                            // view, which also holds the retry button, and as a toast.
                            CategoryFragment.this.errorMessage = CategoryFragment.this.getString(R.string.err_server);
                            CategoryFragment.this.showContent(false);
                            CategoryFragment.this.connectionHelper.showToast(CategoryFragment.this.getString(R.string.err_server));
                        }
                        // Runs on every branch and overrides the INVISIBLE set in the success
                        // case.
                        CategoryFragment.this.progressBar.setVisibility(View.GONE);
                    }
                }
            }, this.connectionHelper.getApiRequest("get_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        }
    }

    /**
     * Swaps the text colors and backgrounds so that the given tab looks selected: 0 selects the
     * image tab, and any other value selects the text tab. Skipped when getActivity() is null,
     * because the colors are resolved through it.
     */
    private void selectTab(int position) {
        if (getActivity() != null) {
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        this.connectionHelper = new UiHelper(getActivity());
        this.pageOneItems = new ArrayList<>();
        this.pageTwoItems = new ArrayList<>();
        this.viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // A limit above the page count keeps both tab fragments alive while switching tabs.
        this.viewPager.setOffscreenPageLimit(3);
        this.tabImage = (TextView) v.findViewById(R.id.tv_tab_image);
        this.tabText = (TextView) v.findViewById(R.id.tv_tab_text);
        this.progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        this.emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);

        this.emptyText = (TextView) v.findViewById(R.id.tv_empty);
        this.retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reruns the whole load, which appends its result to the existing lists.
                loadCategories();
            }
        });

        // Swipes recolor the headers through this listener. Header clicks below recolor directly
        // and then move the pager.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CategoryFragment.this.selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Uses the child fragment manager from getChildFragmentManager() so the pages are tied to
        // this fragment.
        this.pagerAdapter = new CategoryTabsAdapter(getChildFragmentManager());
        this.tabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryFragment.this.selectTab(0);
                CategoryFragment.this.viewPager.setCurrentItem(0);
            }
        });
        this.tabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryFragment.this.selectTab(1);
                CategoryFragment.this.viewPager.setCurrentItem(1);
            }
        });

        loadCategories();
        return v;
    }

    /**
     * Has two fixed pages. Position 1 gets the text list and any other position the image list,
     * and each is wrapped together with its position by CategoryByTypeFragment.newInstance.
     */
    public class CategoryTabsAdapter extends FragmentPagerAdapter {
        CategoryTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ArrayList<CategoryItem> temp;
            switch (position) {
                case 1:
                    temp = CategoryFragment.this.pageTwoItems;
                    break;
                default:
                    temp = CategoryFragment.this.pageOneItems;
                    break;
            }
            return CategoryByTypeFragment.newInstance(position, temp);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
