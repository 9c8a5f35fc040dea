/*
 * Lists the latest quotes from the server page by page, as a two-column grid of image quotes when
 * the argument someInt is 0 and as a single-column list of text quotes otherwise. loadQuotes sends
 * the request for the current page, and its callback appends the results to the shared quotes
 * list, advances page and calls refreshAdapter, which builds the adapter on the first load and
 * only notifies it on later ones. The scroll listener starts further loads until an empty page
 * sets endReached. A search submitted from the options menu opens SearchQuotes with the query and
 * the content type.
 */
package com.sytazo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.sytazo.anzorizketab.SearchQuotes;
import com.sytazo.interfaces.QuotesCallback;
import com.sytazo.items.Quote;
import com.sytazo.network.QuotesByCategoryTask;
import com.sytazo.utils.EndlessScrollListener;
import com.sytazo.utils.UiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class LatestFragment2 extends android.support.v4.app.Fragment {

    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    TextView emptyText;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    RecyclerView recyclerView;
    int contentType;
    QuotesAdapter gridAdapter;
    QuoteAdapterWithFooter linearAdapter;
    ArrayList<Quote> quotes;
    /**
     * endReached stops further page requests once a page comes back empty; loadingMore tells
     * refreshAdapter to keep the current adapter instead of replacing it.
     */
    Boolean endReached = false, loadingMore = false;
    /**
     * The next page to request; it rises by one only after a non-empty page, so a failed or empty
     * request leaves it where it was.
     */
    int page = 1;
    UiHelper uiHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.sytazo.anzorizketab.R.layout.fragment_latest, container, false);
        uiHelper = new UiHelper(getActivity());
        // A missing argument defaults to 0, which selects the grid of image quotes.
        contentType = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        // A view made again (back from the back stack, or a pager's page) lists from page 1 again.
        page = 1;
        loadingMore = false;
        endReached = false;

        progressBar = (CircularProgressBar) view.findViewById(com.sytazo.anzorizketab.R.id.pb_latest);
        emptyLayout = (LinearLayout) view.findViewById(com.sytazo.anzorizketab.R.id.ll_empty);
        emptyText = (TextView) view.findViewById(com.sytazo.anzorizketab.R.id.tv_empty);
        retryButton = (AppCompatButton) view.findViewById(com.sytazo.anzorizketab.R.id.btn_empty_try);
        recyclerView = (RecyclerView) view.findViewById(com.sytazo.anzorizketab.R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the footer spans the whole row
                    return gridAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        // After the half-second delay, loadQuotes runs on the main thread;
                        // loadingMore is set first so the new results are appended to the current
                        // adapter instead of replacing it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // Once the end is reached, the grid's footer loader is hidden instead of
                        // fetching again.
                        gridAdapter.hideLoading();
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
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        linearAdapter.hideProgress();
                    }
                }
            });
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry requests the same page, because page advances only after a non-empty
                // result.
                loadQuotes();
            }
        });
        // The first load runs with loadingMore false, so its results create the adapter.
        loadQuotes();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The list is shown only when show is true and quotes is non-empty; otherwise the message
     * appears in the empty layout. For example, an empty first page calls this with true but zero
     * quotes, so the err_no_quotes_found text shows instead of a blank list.
     */
    private void showContent(Boolean show, String message) {
        if (show && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Without loadingMore, a new adapter is built over the quotes list and set on the view; with
     * it, the existing adapter, built over that same list, is notified of the entries just
     * appended.
     */
    private void refreshAdapter() {
        if (!loadingMore) {
            if (contentType == 0) {
                gridAdapter = new QuotesAdapter(getActivity(), quotes);
                recyclerView.setAdapter(gridAdapter);
            } else {
                linearAdapter = new QuoteAdapterWithFooter(getActivity(), quotes);
                recyclerView.setAdapter(linearAdapter);
            }
        } else {
            if (contentType == 0) {
                gridAdapter.notifyDataSetChanged();
            } else {
                linearAdapter.notifyDataSetChanged();
            }
        }
        showContent(true, getString(com.sytazo.anzorizketab.R.string.err_no_quotes_found));
    }

    /**
     * Submitting opens SearchQuotes with the query under search and contentType under pos, and
     * returns true to mark the submit as handled; a text change returns false and leaves the
     * default behavior.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", contentType);
            LatestFragment2.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added earlier by the activity or by other fragments, so the
        // menu holds only what menu_search inflates.
        menu.clear();
        inflater.inflate(com.sytazo.anzorizketab.R.menu.menu_search, menu);
        // The search item sits in the action bar when there is room, and its search view stays
        // collapsed until it is opened.
        menu.findItem(com.sytazo.anzorizketab.R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(com.sytazo.anzorizketab.R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadQuotes() {
        // Without a network no request is made; the empty layout shows the connection error and
        // hides the list, even if earlier pages are already listed.
        if (uiHelper.isNetworkAvailable()) {
            RequestBody request;
            if (contentType == 0) {
                // The two requests differ only in the action name; the current page and the device
                // id are sent, and the remaining fields are empty strings and null.
                request = uiHelper.getApiRequest("image_quotes_latest", page, uiHelper.getDeviceId(), "", "", "", "", "", "", "", "", "", "", "", null);
            } else {
                request = uiHelper.getApiRequest("text_quotes_latest", page, uiHelper.getDeviceId(), "", "", "", "", "", "", "", "", "", "", "", null);
            }

            new QuotesByCategoryTask(new QuotesCallback() {
                @Override
                public void onStart() {
                    // Only a load with nothing listed yet, such as the first load or a retry after
                    // a failure, shows the central spinner; later pages rely on the adapter's
                    // footer.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String errorCode, String msg, ArrayList<Quote> quotesData) {
                    // The result is dropped once the fragment has no activity, since getString,
                    // the dialog and the adapters all need it.
                    if (getActivity() != null) {
                        // Only status 1 leads to the results; inside it, error code -1 shows an
                        // unauthorized-access dialog with the server's message, and any other code
                        // is read as a page of quotes.
                        if (status.equals("1")) {
                            if (errorCode.equals("-1")) {
                                uiHelper.showErrorDialog(getString(com.sytazo.anzorizketab.R.string.error_unauth_access), msg);
                            } else {
                                // Example: on page 1 with 20 results, page becomes 2, the 20
                                // quotes are appended and the adapter is built; a later empty page
                                // sets endReached instead.
                                if (quotesData.size() != 0) {
                                    page++;
                                    quotes.addAll(quotesData);
                                    refreshAdapter();
                                } else {
                                    endReached = true;
                                    // If the very first page is empty, refreshAdapter never ran
                                    // and the adapter is still null, so this call throws and is
                                    // caught here.
                                    try {
                                        if (contentType == 0) {
                                            gridAdapter.hideLoading();
                                        } else {
                                            linearAdapter.hideProgress();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With quotes already listed this keeps the list visible; with
                                    // none it shows the no-quotes message.
                                    showContent(true, getString(com.sytazo.anzorizketab.R.string.err_no_quotes_found));

                                }
                            }
                        } else {
                            // Any status other than 1 shows the server error in the empty layout.
                            showContent(false, getString(com.sytazo.anzorizketab.R.string.err_server));
                        }
                        // Hidden after every outcome while attached, whether quotes, dialog or
                        // error.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, request).execute();
        } else {
            showContent(false, getString(com.sytazo.anzorizketab.R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a separate fragment and stores contentType under someInt, the key onCreateView reads;
     * the instance it is called on is left unchanged.
     */
    public LatestFragment2 newInstance(int contentType) {
        LatestFragment2 frag = new LatestFragment2();
        Bundle args = new Bundle();
        args.putInt("someInt", contentType);
        frag.setArguments(args);
        return frag;
    }
}
