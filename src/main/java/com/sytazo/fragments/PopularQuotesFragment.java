/*
 * Shows a paged list of popular quotes: image quotes in a two-column grid when the "someInt"
 * argument is 0, and text quotes in one column otherwise. onCreateView resets paging state and
 * calls loadQuotes, which builds a request for the current page and runs QuotesByCategoryTask. Its
 * callback appends results, advances page and calls refreshAdapter, which switches between the
 * list and the empty view. Scrolling near the end triggers a delayed loadQuotes with isLoadingMore
 * set, so later pages update the existing adapter. An empty page sets endReached, which stops
 * further requests. Submitting a search opens SearchQuotes.
 */
package com.sytazo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytazo.adapter.QuoteAdapterWithFooter;
import com.sytazo.adapter.QuotesAdapter;
import com.sytazo.anzorizketab.R;
import com.sytazo.anzorizketab.SearchQuotes;
import com.sytazo.interfaces.QuotesCallback;
import com.sytazo.items.Quote;
import com.sytazo.network.QuotesByCategoryTask;
import com.sytazo.utils.EndlessScrollListener;
import com.sytazo.utils.UiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class PopularQuotesFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    QuotesAdapter imageAdapter;
    QuoteAdapterWithFooter textAdapter;
    ArrayList<Quote> quotes;
    UiHelper quoteApi;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    /**
     * 0 selects image quotes and grid layout; any other value selects text quotes and a linear
     * list.
     */
    int quoteType;
    /**
     * Set once a page comes back with no quotes; only onCreateView clears it.
     */
    Boolean endReached = false;
    /**
     * False on the first load, so refreshAdapter creates and attaches an adapter. It is set true
     * before each scroll-triggered load and is not reset until onCreateView runs again.
     */
    Boolean isLoadingMore = false;
    /**
     * Next page to request. It advances only when a page brings quotes: after pages 1 and 2
     * succeed it is 3, and if page 3 is empty it stays 3.
     */
    int page = 1;


    //For Empty Layout
    private void toggleEmptyView(Boolean condition, String error) {
        // The list shows only when condition is true and at least one quote is held. A first page
        // that comes back empty passes true with zero quotes, so the "no quotes found" text is
        // shown.
        if (condition && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(error);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    private void refreshAdapter() {
        // The first successful load creates a new adapter over quotes. Later loads only notify the
        // adapter already set, so the list is not replaced and sent back to the top.
        if (!isLoadingMore) {
            if (quoteType == 0) {
                imageAdapter = new QuotesAdapter(getActivity(), quotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new QuoteAdapterWithFooter(getActivity(), quotes);
                recyclerView.setAdapter(textAdapter);
            }
        } else {
            if (quoteType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        toggleEmptyView(true, getString(R.string.err_no_quotes_found));
    }


    private void loadQuotes() {
        // With no network, no request is made and the internet error is shown; the retry button
        // calls this method again.
        if (quoteApi.isNetworkAvailable()) {
            RequestBody quoteCall = null;

            if (quoteType == 0) {
                // Only the action name, page and device id vary between requests; the remaining
                // arguments are passed empty or null.
                quoteCall = quoteApi.getApiRequest("image_quotes_popular",
                        page,
                        quoteApi.getDeviceId(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        null);
            } else {
                quoteCall = quoteApi.getApiRequest("text_quotes_popular",
                        page,
                        quoteApi.getDeviceId(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        null);
            }
            QuotesByCategoryTask requestTask = new QuotesByCategoryTask(new QuotesCallback() {
                @Override
                public void onStart() {
                    // The full-screen progress bar is shown only while nothing has loaded yet, so
                    // later pages leave the list visible.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String errorCode, String errorMessage, ArrayList<Quote> quoteArrayList) {

                    // Results can arrive after the fragment has been detached, when getActivity()
                    // returns null; the views and string lookups below are skipped then.
                    if (getActivity() != null) {
                        // Any result other than "1" shows the server error.
                        if (result.equals("1")) {

                            // An errorCode of "-1" shows the unauthorized-access dialog with the
                            // server's message and leaves the list and page unchanged.
                            if (errorCode.equals("-1")) {
                                quoteApi.showErrorDialog(getString(R.string.error_unauth_access), errorMessage);
                            } else {
                                if (quoteArrayList.size() != 0) {
                                    // Incrementing only here means a failed or rejected request
                                    // asks for the same page again on retry or the next scroll.
                                    page++;
                                    quotes.addAll(quoteArrayList);
                                    refreshAdapter();
                                } else {
                                    // From now on onLoadMore hides the footer instead of sending
                                    // another request.
                                    endReached = true;
                                    // On the first load an empty page reaches here before any
                                    // adapter exists, so hideLoading or hideProgress would
                                    // throw; the catch lets the empty message still be shown.
                                    try {
                                        if (quoteType == 0) {
                                            imageAdapter.hideLoading();
                                        } else {
                                            textAdapter.hideProgress();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    toggleEmptyView(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            toggleEmptyView(false, getString(R.string.err_server));
                        }
                        // Hidden on every outcome while the fragment is attached.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, quoteCall);
            requestTask.execute();
        } else {
            toggleEmptyView(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        quoteApi = new UiHelper(getActivity());
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments, as newInstance does. A missing key gives 0, the image type.
        quoteType = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        // A view made again (back from the back stack, or a pager's page) lists from page 1 again.
        page = 1;
        isLoadingMore = false;
        endReached = false;
        progressBar = v.findViewById(R.id.pb_latest);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyText = v.findViewById(R.id.tv_empty);
        retryButton = v.findViewById(R.id.btn_empty_try);
        recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        // Set Layout Manager for Refresh Data
        if (quoteType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A footer item takes both grid columns; every other item takes one.
                    return imageAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The listener's own page parameter is ignored; the fragment's page field
                    // decides what is requested. The load is posted 500 ms later on the current
                    // thread's looper.
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Set before loading so that refreshAdapter notifies the existing
                                // adapter rather than creating a new one.
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // Once the end is reached, only the footer's loading indicator is hidden.
                        imageAdapter.hideLoading();
                    }
                }
            });

        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current page and flags unchanged.
                loadQuotes();
            }
        });


        loadQuotes();
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent i = new Intent(getActivity(), SearchQuotes.class);
            // Sends the query as "search" and the quote type as "pos". Returning true marks the
            // submit as handled.
            i.putExtra("search", query);
            i.putExtra("pos", quoteType);
            PopularQuotesFragment.this.startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added earlier, so only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called on an existing instance; the value is stored as "someInt" and read back in
     * onCreateView to pick the quote type.
     */
    public PopularQuotesFragment newInstance(int someInt) {
        PopularQuotesFragment fragment = new PopularQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragment.setArguments(args);
        return fragment;
    }
}
