/*
 * Builds the home screen: one network request fills five quote lists (featured, latest, popular,
 * top and text), and each list feeds its own section, while a lost connection shows a retry panel
 * that runs the same load again. onCreateView creates the lists, binds the views, wires the click
 * routing and then calls loadHome; the reply handler appends into the lists, attaches adapters and
 * lets updateSectionVisibility hide the empty sections. Taps in the rows and in the featured pager
 * go to apiHelper.handleItemClick with a label string and come back to the ItemClickListener given
 * to UiHelper, which opens details or shares. The "all" buttons push other fragments onto the back
 * stack, and the search menu starts a search screen.
 */
package com.sytazo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sytazo.adapter.HomeQuotesAdapter;
import com.sytazo.adapter.QuoteListAdapter;
import com.sytazo.anzorizketab.MainActivity;
import com.sytazo.anzorizketab.QuoteDetailsImage;
import com.sytazo.anzorizketab.R;
import com.sytazo.anzorizketab.SearchQuotes;
import com.sytazo.interfaces.ItemClickListener;
import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.interfaces.QuotesListener;
import com.sytazo.items.Quote;
import com.sytazo.network.DiaryResultTask;
import com.sytazo.network.QuotesHomeTask;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.RecyclerClickListener;
import com.sytazo.utils.UiHelper;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends android.support.v4.app.Fragment {

    /**
     * Taken from getFragmentManager, the manager that holds this fragment itself, so the "all"
     * buttons add their screens next to it rather than inside it.
     */
    android.support.v4.app.FragmentManager fragmentManager;
    TextView latestCountText, popularCountText, textCountText, topCountText;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;
    AppCompatButton buttonAllLatest, buttonAllPopular, buttonAllText, buttonAllTop;
    RecyclerView latestRecycler, popularRecycler, textRecycler, topRecycler;
    LinearLayout adViewContainer, featuredLayout, homeLayout, latestLayout, popularLayout, textLayout, topLayout;
    HomeQuotesAdapter latestAdapter, popularAdapter, topAdapter;
    QuoteListAdapter textAdapter;
    ViewPager featuredPager;
    HomePagerAdapter featuredAdapter;
    /**
     * Created once in onCreateView and only ever appended to; the adapters and the featured pager
     * read these same objects, so a position reported by a click indexes straight into them.
     */
    ArrayList<Quote> latestQuotes, popularQuotes, featuredQuotes, topQuotes, textQuotes;
    AppStartup quoteStore;
    UiHelper apiHelper;
    /**
     * Set by loadHome: the no-connection text when offline, and the server-error text after any
     * reply.
     */
    String errorMessage;

    /**
     * Sends the opposite of the current liked state: false asks to like (value "1") and true asks
     * to unlike ("0"). The reply's likeStatus decides the local update, not the requested value;
     * only featuredQuotes is changed, and the updated quote is handed to quoteStore. Offline, only
     * a toast appears.
     */
    private void toggleLike(final String deviceId, final String quoteId, final int position, Boolean state) {
        if(apiHelper.isNetworkAvailable()) {
            final String value;
            if(state == false) {
                value = "1";
            }
            else {
                value = "0";
            }
            LikeResultListener likeResultListener = new LikeResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String likeStatus, String message) {
                    // The fragment may be detached by the time the reply arrives, so getActivity()
                    // is checked before touching any view or list. Only status "1" is applied.
                    if(getActivity() != null && status.equals("1")) {
                        String likes;
                        if (likeStatus.equals("1")) {
                            // Likes are kept as strings, so the count is parsed and written back,
                            // e.g. "12" becomes "13" when likeStatus is "1" and "11" otherwise.
                            likes = String.valueOf(Integer.parseInt(featuredQuotes.get(position).getLikes()) + 1);
                            featuredQuotes.get(position).setLiked(true);
                        } else {
                            likes = String.valueOf(Integer.parseInt(featuredQuotes.get(position).getLikes()) - 1);
                            featuredQuotes.get(position).setLiked(false);
                        }
                        featuredQuotes.get(position).setLikes(likes);
                        quoteStore.updateQuote(featuredQuotes.get(position));
                        // Notifies the pager; because the adapter returns POSITION_NONE from its position
                        // lookup, every page is rebuilt and picks up the new icon and count.
                        featuredAdapter.notifyDataSetChanged();
                        apiHelper.showToast(message);
                    }
                }
            };

            // The device id, the quote id and the like value go in fixed positional slots of the
            // "get_image_like" request, and the other slots are left empty.
            new DiaryResultTask(likeResultListener, apiHelper.getApiRequest("get_image_like",0,deviceId,quoteId,"",value,"","","","","","","","",null)).execute();
        }
        else {
            apiHelper.showToast(getString(R.string.err_internet_not_conn));
        }

    }
    /**
     * Submitting a query opens SearchQuotes with the text under "search" and pos 0; returning true
     * marks the submit as handled, and returning false from onQueryTextChange leaves typing to the
     * default behaviour.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent searchIntent = new Intent(getActivity(), SearchQuotes.class);
            searchIntent.putExtra("search", s);
            searchIntent.putExtra("pos",0);
            HomeFragment.this.startActivity(searchIntent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Shows a section only when its list holds at least one quote. This also runs after a reply
     * whose status is not "1", so if nothing was appended earlier, all five sections stay hidden.
     */
    private void updateSectionVisibility() {
        if(latestQuotes.size() == 0) {
            latestLayout.setVisibility(View.GONE);
        }
        else {
            latestLayout.setVisibility(View.VISIBLE);
        }

        if(popularQuotes.size() == 0) {
            popularLayout.setVisibility(View.GONE);
        }
        else {
            popularLayout.setVisibility(View.VISIBLE);
        }

        if(topQuotes.size() == 0) {
            topLayout.setVisibility(View.GONE);
        }
        else {
            topLayout.setVisibility(View.VISIBLE);
        }

        if(textQuotes.size() == 0) {
            textLayout.setVisibility(View.GONE);
        }
        else {
            textLayout.setVisibility(View.VISIBLE);
        }

        if(featuredQuotes.size() == 0) {
            featuredLayout.setVisibility(View.GONE);
        }
        else {
            featuredLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When online, starts QuotesHomeTask with a "get_home" request that carries the device id;
     * onStart swaps the content for the progress bar and onEnd fills the screen. When offline, no
     * request is made and the retry panel is shown instead.
     */
    private void loadHome() {
        if(apiHelper.isNetworkAvailable()) {
            QuotesListener quotesListener = new QuotesListener() {
                @Override
                public void onStart() {
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> popular, ArrayList<Quote> top, ArrayList<Quote>text) {
                    // The fragment may be detached when the reply arrives, so the UI is only
                    // touched while getActivity() is non-null.
                    if(getActivity() != null) {
                        if (status.equals("1")) {
                            try {
                                // Reply lists are appended to the existing ones rather than
                                // replacing them; any exception from here on, such as addAll on a
                                // null list, is only printed, and the remaining steps in this
                                // block are skipped.
                                featuredQuotes.addAll(featured);
                                latestQuotes.addAll(latest);
                                popularQuotes.addAll(popular);
                                topQuotes.addAll(top);
                                textQuotes.addAll(text);
                                // Only the latest section is shuffled, so its order changes on
                                // every load while the other sections keep the order of the reply.
                                Collections.shuffle(latestQuotes);
                                latestCountText.setText(latestQuotes.size() + " " + HomeFragment.this.getString(R.string.quotes));
                                popularCountText.setText(popularQuotes.size() + " " + HomeFragment.this.getString(R.string.quotes));
                                topCountText.setText(topQuotes.size() + " " + HomeFragment.this.getString(R.string.quotes));
                                textCountText.setText(textQuotes.size() + " " + HomeFragment.this.getString(R.string.quotes));
                                // Each successful load creates new adapters that wrap the same
                                // list objects, so later changes to those lists show up through
                                // them.
                                latestAdapter = new HomeQuotesAdapter(getActivity(), latestQuotes);
                                latestRecycler.setAdapter(latestAdapter);
                                popularAdapter = new HomeQuotesAdapter(getActivity(), popularQuotes);
                                popularRecycler.setAdapter(popularAdapter);
                                topAdapter = new HomeQuotesAdapter(getActivity(), topQuotes);
                                topRecycler.setAdapter(topAdapter);
                                textAdapter = new QuoteListAdapter(getActivity(), textQuotes);
                                textRecycler.setAdapter(textAdapter);
                                featuredAdapter = new HomePagerAdapter();
                                featuredPager.setAdapter(featuredAdapter);
                                // With more than two featured quotes the pager opens on the second
                                // one, so the side padding set in onCreateView shows a neighbour
                                // at each edge; for example, three quotes open on index 1 with
                                // pages 0 and 2 peeking in.
                                if(featuredAdapter.getCount() > 2) {
                                    featuredPager.setCurrentItem(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // These run whatever the status, so once a reply arrives while the
                        // fragment is attached, the progress bar always gives way to the home
                        // layout.
                        updateSectionVisibility();
                        homeLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorMessage = HomeFragment.this.getString(R.string.err_server);
                    }
                }
            };
            new QuotesHomeTask(quotesListener, apiHelper.getApiRequest("get_home",0, apiHelper.getDeviceId(),"","","","","","","","","","","",null)).execute();
        }
        else {  //no internet connection
            errorMessage = getString(R.string.err_internet_not_conn);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds featured pages on demand from featuredQuotes, and getCount reads that list's size
     * live, so the list must already hold the quotes when setAdapter or notifyDataSetChanged is
     * called.
     */
    private class HomePagerAdapter extends PagerAdapter{
        private LayoutInflater inflater;

        HomePagerAdapter() {
            // Uses the enclosing fragment's inflater; the adapter is only created in onEnd, after
            // the fragment's views exist.
            inflater = getLayoutInflater();
        }

        /**
         * Returning POSITION_NONE tells the pager no existing page keeps its position, so every data change
         * recreates all pages.
         */
        @Override
        public int getItemPosition(Object object){
            // always recreate pages on data change
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            RoundedImageView quoteImage = (RoundedImageView) v.findViewById(R.id.iv_vp_home);
            LinearLayout likeLayout = (LinearLayout)v.findViewById(R.id.ll_vp_home_like);
            LinearLayout shareLayout = (LinearLayout)v.findViewById(R.id.ll_vp_home_share);
            ImageView likeIcon = (ImageView)v.findViewById(R.id.iv_vp_home_like);
            TextView likeText = (TextView)v.findViewById(R.id.tv_home_vp_like);
            // The likes string is parsed as a double for formatCount, e.g. "1500" is passed as
            // 1500.0.
            likeText.setText(apiHelper.formatCount(Double.parseDouble(featuredQuotes.get(position).getLikes())));
            Picasso.get().load(featuredQuotes.get(position).getImage()).placeholder(R.drawable.placeholder).into(quoteImage);
            // The icon mirrors the stored liked flag; toggleLike flips that flag, and the rebuilt
            // page then shows the other icon.
            if(featuredQuotes.get(position).getLiked() == false) {
                likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }
            else {
                likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            }

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share and image taps do no work here; they pass the position and a label to
                    // handleItemClick, which calls back the listener set in onCreateView, where
                    // the label picks the action.
                    apiHelper.handleItemClick(position,HomeFragment.this.getString(R.string.share));
                }
            });
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current liked flag so that toggleLike asks the server for the
                    // opposite state.
                    toggleLike(apiHelper.getDeviceId(),featuredQuotes.get(position).getId(), position, featuredQuotes.get(position).getLiked());
                }
            });

            quoteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apiHelper.handleItemClick(position,HomeFragment.this.getString(R.string.featured));
                }
            });
            container.addView(v);
            return v;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so a page matches only when
            // it is that very view.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return featuredQuotes.size();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        quoteStore = new AppStartup(getActivity());
        // Each label is compared against the same string resources the callers use, and a label
        // that matches none of them does nothing. Latest, popular, top and featured taps open
        // QuoteDetailsImage with the tapped position under "pos" and the whole list under "arr";
        // share sends the featured quote's image and id.
        apiHelper = new UiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                if(from.equals(HomeFragment.this.getString(R.string.latest))) {
                    Intent detailsIntent = new Intent(getActivity(), QuoteDetailsImage.class);
                    detailsIntent.putExtra("pos",position);
                    detailsIntent.putExtra("arr",latestQuotes);
                    HomeFragment.this.startActivity(detailsIntent);
                }
                else if(from.equals(HomeFragment.this.getString(R.string.popular))) {
                    Intent detailsIntent = new Intent(getActivity(), QuoteDetailsImage.class);
                    detailsIntent.putExtra("pos",position);
                    detailsIntent.putExtra("arr",popularQuotes);
                    HomeFragment.this.startActivity(detailsIntent);
                }
                else if(from.equals(HomeFragment.this.getString(R.string.topliked))){
                    Intent detailsIntent = new Intent(getActivity(), QuoteDetailsImage.class);
                    detailsIntent.putExtra("pos",position);
                    detailsIntent.putExtra("arr",topQuotes);
                    HomeFragment.this.startActivity(detailsIntent);
                }
                else if(from.equals(HomeFragment.this.getString(R.string.share))) {
                    apiHelper.shareQuoteImage("share",featuredQuotes.get(position).getImage(), featuredQuotes.get(position).getId());
                }
                else if(from.equals(HomeFragment.this.getString(R.string.featured))) {
                    Intent detailsIntent = new Intent(getActivity(), QuoteDetailsImage.class);
                    detailsIntent.putExtra("pos",position);
                    detailsIntent.putExtra("arr",featuredQuotes);
                    HomeFragment.this.startActivity(detailsIntent);
                }
            }
        });
        fragmentManager = getFragmentManager();
        latestQuotes = new ArrayList<>();
        popularQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        topQuotes = new ArrayList<>();
        textQuotes = new ArrayList<>();
        // With clipping off, the 100-pixel side padding leaves room for the neighbouring pages to
        // show, with 30 pixels between pages.
        featuredPager = (ViewPager) v.findViewById(R.id.vp_home);
        featuredPager.setClipToPadding(false);
        featuredPager.setPadding(100,0,100,0);
        featuredPager.setPageMargin(30);
        adViewContainer = (LinearLayout)v.findViewById(R.id.ll_adView);
        apiHelper.showBannerAd(adViewContainer);
        homeLayout = (LinearLayout)v.findViewById(R.id.ll_home);
        latestLayout = (LinearLayout)v.findViewById(R.id.ll_home_latest);
        featuredLayout = (LinearLayout)v.findViewById(R.id.ll_home_featured);
        popularLayout = (LinearLayout)v.findViewById(R.id.ll_home_pop);
        textLayout = (LinearLayout)v.findViewById(R.id.ll_home_text);
        topLayout = (LinearLayout)v.findViewById(R.id.ll_home_top);
        emptyLayout = (FrameLayout)v.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar)v.findViewById(R.id.pb_home);
        latestCountText = (TextView)v.findViewById(R.id.tv_no_latest);
        popularCountText = (TextView)v.findViewById(R.id.tv_no_pop);
        topCountText = (TextView)v.findViewById(R.id.tv_no_top);
        textCountText = (TextView)v.findViewById(R.id.tv_no_text);
        buttonAllLatest = (AppCompatButton)v.findViewById(R.id.button_all_latest);
        buttonAllPopular = (AppCompatButton)v.findViewById(R.id.button_all_popular);
        buttonAllTop = (AppCompatButton)v.findViewById(R.id.button_all_top);
        buttonAllText = (AppCompatButton)v.findViewById(R.id.button_all_text);
        latestRecycler = (RecyclerView)v.findViewById(R.id.rv_home_latest);
        // Nested scrolling is turned off on each row, so scrolling inside a row is not passed on
        // as nested scrolling to an enclosing scroll container.
        latestRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager latestLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(latestLayoutManager);
        popularRecycler = (RecyclerView)v.findViewById(R.id.rv_home_popular);
        popularRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(popularLayoutManager);
        topRecycler = (RecyclerView)v.findViewById(R.id.rv_home_top);
        topRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager topLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topRecycler.setLayoutManager(topLayoutManager);
        textRecycler = (RecyclerView)v.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        // The default LinearLayoutManager orientation is vertical, so the text section stacks its
        // items while the other three rows scroll horizontally.
        LinearLayoutManager textLayoutManager = new LinearLayoutManager(getActivity());
        textRecycler.setLayoutManager(textLayoutManager);

        LayoutInflater emptyInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This local emptyLayout shadows the field: the inflated error view goes into the
        // FrameLayout field, and its try button runs loadHome again.
        final View emptyLayout = emptyInflater.inflate(R.layout.layout_err_internet, null);
        this.emptyLayout.addView(emptyLayout);
        View emptyInternetTryButton = emptyLayout.findViewById(R.id.btn_empty_try);
        emptyInternetTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHome();
            }
        });
        // Row taps reach the click router through handleItemClick, each tagged with its own
        // section label.
        latestRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                apiHelper.handleItemClick(position,HomeFragment.this.getString(R.string.latest));
            }
        }));
        popularRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                apiHelper.handleItemClick(position,HomeFragment.this.getString(R.string.popular));
            }
        }));
        topRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                apiHelper.handleItemClick(position,HomeFragment.this.getString(R.string.topliked));
            }
        }));
        buttonAllLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CategoryFragment2 without arguments, so it starts on its first page.
                CategoryFragment2 category2Fragment = new CategoryFragment2();
                FragmentTransaction categoryTransaction = fragmentManager.beginTransaction();
                // fragment open transition
                categoryTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment at the index equal to the back-stack depth, e.g. index 0 when
                // nothing has been pushed yet, and adds the new screen over it; popping the back
                // entry reverses both steps.
                categoryTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                categoryTransaction.add(R.id.frame_layout, category2Fragment, getString(R.string.latest));
                categoryTransaction.addToBackStack(getString(R.string.latest));
                categoryTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        buttonAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFragment2 category2Fragment = new CategoryFragment2();
                Bundle categoryBundle = new Bundle();
                // A "from" value of "text" makes CategoryFragment2 open on its second page.
                categoryBundle.putString("from","text");
                category2Fragment.setArguments(categoryBundle);
                FragmentTransaction categoryTransaction = fragmentManager.beginTransaction();
                categoryTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                categoryTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                categoryTransaction.add(R.id.frame_layout, category2Fragment, getString(R.string.latest));
                categoryTransaction.addToBackStack(getString(R.string.latest));
                categoryTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        buttonAllTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFragment4 category4Fragment = new CategoryFragment4();
                FragmentTransaction categoryTransaction = fragmentManager.beginTransaction();
                categoryTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                categoryTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                categoryTransaction.add(R.id.frame_layout, category4Fragment, getString(R.string.topliked));
                categoryTransaction.addToBackStack(getString(R.string.topliked));
                categoryTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.topliked));
            }
        });
        buttonAllPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AltCategoryFragment popularFragment = new AltCategoryFragment();
                FragmentTransaction categoryTransaction = fragmentManager.beginTransaction();
                categoryTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                categoryTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                categoryTransaction.add(R.id.frame_layout, popularFragment, getString(R.string.topliked));
                categoryTransaction.addToBackStack(getString(R.string.topliked));
                categoryTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });
        // Called only after every view and the retry button are bound, because both the callbacks
        // and the offline branch touch them.
        loadHome();
        // Without this call, onCreateOptionsMenu would not run for this fragment, and the search
        // item would not be added.
        setHasOptionsMenu(true);
        return v;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room and stays collapsed to an icon until
        // it is tapped.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
