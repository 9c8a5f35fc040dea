/*
 * Shows a paged list of the most-liked quotes: image quotes in a two-column grid when "someInt" is
 * 0, and text quotes in a single column otherwise. onCreateView resets paging state and calls
 * loadQuotes, which sends the current page through QuotesByCategoryTask. The callback adds the
 * quotes, advances page and calls refreshAdapter, which decides between the list and the empty
 * view. Scrolling near the bottom schedules loadQuotes with isLoadingMore set, so later pages
 * notify the adapter already attached. A page with no quotes sets endReached and stops further
 * loading. The search box opens SearchQuotes.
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

public class TopLikesFragment extends Fragment {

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
     * 0 means image quotes in a grid; anything else means text quotes in a list.
     */
    int quoteType;
    /**
     * Turned on by the first empty page and turned off only by onCreateView.
     */
    Boolean endReached = false;
    /**
     * Stays false for the first load so that refreshAdapter builds the adapter. Each
     * scroll-triggered load sets it true, and only onCreateView resets it.
     */
    Boolean isLoadingMore = false;
    /**
     * Page number sent with the next request. It grows only on a non-empty page: two good pages
     * leave it at 3, and an empty page 3 keeps it at 3.
     */
    int page = 1;

    //For Empty Layout
    private void toggleEmptyView(Boolean condition, String error) {
        // Needs both a true condition and a non-empty list to show the list. An empty first page
        // passes true but holds no quotes, so the "no quotes found" message appears.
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
        // On the first load a fresh adapter is attached. Later loads call notifyDataSetChanged on
        // the attached adapter instead, which avoids replacing the list and losing its position.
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
        // Without a connection the request is skipped and the internet error is shown; retry comes
        // back here.
        if (quoteApi.isNetworkAvailable()) {
            RequestBody quoteCall = null;

            if (quoteType == 0) {
                // Besides the action name, only the page and device id are filled in; the other
                // arguments are empty or null.
                quoteCall = quoteApi.getApiRequest("image_quotes_top_likes",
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
                quoteCall = quoteApi.getApiRequest("text_quotes_top_likes",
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
                    // The progress bar takes over the screen only before any quote has loaded, so
                    // loading more does not hide the list.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String errorCode,
                                     String errorMessage, ArrayList<Quote> quoteArrayList) {
                    // getActivity() is null once the fragment has detached, and touching views or
                    // resources then would fail, so late results are dropped.
                    if (getActivity() != null) {
                        // A result other than "1" is reported as a server error.
                        if (result.equals("1")) {

                            // An errorCode of "-1" opens the unauthorized-access dialog with the
                            // returned message and changes no list state.
                            if (errorCode.equals("-1")) {
                                quoteApi.showErrorDialog(getString(R.string.error_unauth_access), errorMessage);
                            } else {
                                if (quoteArrayList.size() != 0) {
                                    // Because page moves only after quotes arrive, an error or
                                    // rejection makes the next attempt ask for the same page.
                                    page++;
                                    quotes.addAll(quoteArrayList);
                                    refreshAdapter();
                                } else {
                                    // Later onLoadMore calls now only hide the footer.
                                    endReached = true;
                                    // If the very first page is empty no adapter has been created,
                                    // so hideLoading or hideProgress throws; it is caught so
                                    // the empty message still appears.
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
                        // Hidden for every outcome handled while attached.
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
        // getArguments() must not be null, so create this fragment through newInstance. If the key
        // is absent, the type defaults to 0 (images).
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
                    // The footer spans the whole row of two columns; quote items take one column
                    // each.
                    return imageAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The page argument passed in here is not used; the field page decides the
                    // request. The load runs half a second later through a Handler on this
                    // thread's looper.
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Setting this first makes refreshAdapter notify the current
                                // adapter instead of replacing it.
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // After the last page, only the footer's loading indicator is removed.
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
                // Tries again with the same page and flags.
                loadQuotes();
            }
        });


        loadQuotes();
        // Lets this fragment add its search item through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        return v;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent i = new Intent(getActivity(), SearchQuotes.class);
            // Passes the query under "search" and the type under "pos". Returning true consumes
            // the submit.
            i.putExtra("search", query);
            i.putExtra("pos", quoteType);
            TopLikesFragment.this.startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes whatever the menu held before, leaving just the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Must be called on an existing instance; the value becomes the "someInt" argument that
     * onCreateView reads as the quote type.
     */
    public TopLikesFragment newInstance(int someInt) {
        TopLikesFragment fragment = new TopLikesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragment.setArguments(args);
        return fragment;
    }
}
