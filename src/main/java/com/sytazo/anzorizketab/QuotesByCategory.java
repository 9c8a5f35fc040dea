/*
 * Lists the quotes of one category, fetched from the server a page at a time as the user scrolls.
 * The activity only sets the toolbar title to the category name and builds a QuotesPage over its
 * content view; QuotesPage owns all the list state. Its loadQuotes sends the current page number,
 * and each non-empty answer is appended to quotes, advances page and refreshes the adapter. An
 * empty answer sets endReached, after which scrolling only hides the footer. The empty layout
 * doubles as the error display, and its retry button asks for the same page again.
 */
package com.sytazo.anzorizketab;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytazo.adapter.QuoteAdapterWithFooter;
import com.sytazo.adapter.QuotesAdapter;
import com.sytazo.interfaces.QuotesCallback;
import com.sytazo.items.Quote;
import com.sytazo.network.QuotesByCategoryTask;
import com.sytazo.utils.EndlessScrollListener;
import com.sytazo.utils.UiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * The quotes of one category (extras cid, cname and pos: 0 image quotes, 1 text quotes), paged as
 * the latest lists are.
 */
public class QuotesByCategory extends AppCompatActivity {

    Toolbar toolbar;
    UiHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_by_category);
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_quotes_by_cat);
        toolbar.setTitle(getIntent().getStringExtra("cname"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The content view holds the list views that QuotesPage looks up. The pos extra picks
        // image (0) or text quotes, and the search text stays empty.
        new QuotesPage(this, findViewById(android.R.id.content), getIntent().getIntExtra("pos", 0),
                "quotes_by_cat", getIntent().getStringExtra("cid"), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One list of quotes in a view holding the layout_quotes_by_category_list views: image quotes
     * (type 0) in a two-column grid, text quotes otherwise in a list. It asks the method
     * image_&lt;method&gt; or text_&lt;method&gt; for one page at a time, the next page when the
     * list is scrolled to its end, until a page comes back empty. SearchQuotes shows one a tab.
     */
    static class QuotesPage {
        Context context;
        UiHelper uiHelper;
        int type;
        String method, catId, searchText;
        RecyclerView recyclerView;
        CircularProgressBar progressBar;
        LinearLayout emptyLayout;
        TextView emptyText;
        /**
         * Every quote received so far, in order; the footer row sits at index quotes.size(), just
         * after them.
         */
        ArrayList<Quote> quotes = new ArrayList<>();
        QuotesAdapter gridAdapter;
        QuoteAdapterWithFooter listAdapter;
        /**
         * Set once a page comes back empty and never cleared here, so scrolling makes no further
         * requests after that.
         */
        boolean endReached = false;
        /**
         * The next page to ask for: it starts at 1 and grows by one per non-empty page, so after
         * the first page arrives it is 2.
         */
        int page = 1;

        QuotesPage(Context context, View view, int type, String method, String catId, String searchText) {
            this.context = context;
            this.uiHelper = new UiHelper(context);
            this.type = type;
            // For example, type 0 with "quotes_by_cat" gives "image_quotes_by_cat", and type 1
            // gives "text_quotes_by_cat".
            this.method = (type == 0 ? "image_" : "text_") + method;
            this.catId = catId;
            this.searchText = searchText;
            recyclerView = view.findViewById(R.id.rv_quotes_list);
            progressBar = view.findViewById(R.id.pb_quotes_list);
            emptyLayout = view.findViewById(R.id.ll_empty);
            emptyText = view.findViewById(R.id.tv_empty);
            AppCompatButton retryButton = view.findViewById(R.id.btn_empty_try);
            if (type == 0) {
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                // the footer row spans both columns
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Called only once an adapter is set, and for type 0 the only adapter ever
                        // set is gridAdapter.
                        return gridAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        // The listener's own page counter is ignored; the field page decides what
                        // is asked for.
                        loadMore();
                    }
                });
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        loadMore();
                    }
                });
            }
            // After the last page, a footer row that appears later is hidden as it appears.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Position quotes.size() is the row just past the last quote, for example the
                    // 21st row when 20 quotes are loaded.
                    if (endReached && recyclerView.getChildAdapterPosition(view) == quotes.size()) {
                        hideFooter();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuotes();
                }
            });
            // The first page is requested straight away, from inside the constructor.
            loadQuotes();
        }

        private void loadMore() {
            if (!endReached) {
                // As in LatestFragment2: the half-second delay lets the footer's loading row show
                // before the request starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadQuotes();
                    }
                }, 500);
            } else {
                hideFooter();
            }
        }

        /**
         * The adapters hide the spinner of the last footer row they made; when none was made yet
         * (no adapter, or the footer not yet shown) that throws, and the footer is hidden when it
         * appears.
         */
        private void hideFooter() {
            try {
                if (type == 0) {
                    gridAdapter.hideLoading();
                } else {
                    listAdapter.hideProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showContent(boolean show, String message) {
            // An empty quotes list falls through to the message even on success, which is how an
            // empty first page shows the no-quotes text. A failure also hides the list, even after
            // pages were shown.
            if (show && quotes.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyText.setText(message);
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        private void showQuotes() {
            // The adapter is made with the first page; later pages are added to it.
            if (type == 0) {
                if (gridAdapter == null) {
                    gridAdapter = new QuotesAdapter(context, quotes);
                    recyclerView.setAdapter(gridAdapter);
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
            } else {
                if (listAdapter == null) {
                    listAdapter = new QuoteAdapterWithFooter(context, quotes);
                    recyclerView.setAdapter(listAdapter);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
            showContent(true, context.getString(R.string.err_no_quotes_found));
        }

        private void loadQuotes() {
            if (!uiHelper.isNetworkAvailable()) {
                showContent(false, context.getString(R.string.err_internet_not_conn));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Only page, device id, category id and search text vary here; method already carries
            // its image_ or text_ prefix.
            RequestBody request = uiHelper.getApiRequest(method, page, uiHelper.getDeviceId(), "", "", "", catId, searchText, "", "", "", "", "", "", null);
            new QuotesByCategoryTask(new QuotesCallback() {
                @Override
                public void onStart() {
                    // The spinner shows for the first page only; later pages show the footer.
                    if (quotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String errorCode, String msg, ArrayList<Quote> quotesData) {
                    // A "-1" code with status "1" opens the access-error dialog and leaves page
                    // unchanged, so a retry or the next scroll asks for the same page.
                    if (status.equals("1")) {
                        if (errorCode.equals("-1")) {
                            uiHelper.showErrorDialog(context.getString(R.string.error_unauth_access), msg);
                        } else if (quotesData.size() != 0) {
                            page++;
                            quotes.addAll(quotesData);
                            showQuotes();
                        } else {
                            // An empty page marks the end. If it is the first page, quotes is
                            // still empty and showContent shows the no-quotes message.
                            endReached = true;
                            hideFooter();
                            showContent(true, context.getString(R.string.err_no_quotes_found));
                        }
                    } else {
                        showContent(false, context.getString(R.string.err_server));
                    }
                    // Reached on every answer, so the first-page spinner never stays up once the
                    // task ends.
                    progressBar.setVisibility(View.GONE);
                }
            }, request).execute();
        }
    }
}
