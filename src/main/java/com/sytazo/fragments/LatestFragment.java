/*
 * Shows quotes of one content type read from local storage, with an action bar search that opens a
 * separate search screen. onCreateView reads the content type from the someInt argument, chooses a
 * two-column grid for type 0 or a vertical list otherwise, and starts loadQuotes. loadQuotes reads
 * from quoteStore on a background thread. Back on the main thread, it builds the matching adapter
 * through updateAdapter and shows either the list or the empty text through showResults. The
 * quotes field is replaced by the background read and then read on the main thread.
 */
package com.sytazo.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.sytazo.adapter.ImageQuotesAdapter;
import com.sytazo.adapter.QuoteAdapter;
import com.sytazo.anzorizketab.R;
import com.sytazo.anzorizketab.SearchQuotes;
import com.sytazo.items.Quote;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Lists stored quotes from AppStartup, as an image grid for content type 0 and a text list otherwise.
 */
public class LatestFragment extends Fragment {
    /**
     * 0 selects image quotes in a grid, and any other value selects text quotes in a list. The
     * value is also passed to SearchQuotes as pos.
     */
    int contentType;
    CircularProgressBar progressBar;
    RecyclerView recyclerView;
    UiHelper connectionHelper;
    LinearLayoutManager linearManager;
    GridLayoutManager gridManager;
    /**
     * Starts as an empty list and is replaced by the store's result. The adapters receive this
     * list.
     */
    ArrayList<Quote> quotes;
    AppStartup quoteStore;
    ImageQuotesAdapter gridAdapter;
    QuoteAdapter listAdapter;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // Submitting opens SearchQuotes with the query and the current content type; returning true
        // consumes the event.
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent(LatestFragment.this.getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", LatestFragment.this.contentType);
            LatestFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone triggers nothing here, and returning false leaves the change to the
            // SearchView.
            return false;
        }
    };

    private void showResults(Boolean haveResults, String noResultsText) {
        // Shows the empty view when told there are no results or when the list holds no items. The
        // only caller passes true, so the list size decides. Example: 0 quotes shows noResultsText
        // and hides the RecyclerView.
        if (!haveResults || this.quotes.size() <= 0) {
            this.emptyText.setText(noResultsText);
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            return;
        }
        this.emptyLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    private void updateAdapter() {
        // Builds a new adapter on each call, matching the layout manager chosen in onCreateView:
        // the image adapter for type 0 and the text adapter otherwise.
        if (this.contentType == 0) {
            this.gridAdapter = new ImageQuotesAdapter(getActivity(), this.quotes);
            this.recyclerView.setAdapter(this.gridAdapter);
            return;
        }
        this.listAdapter = new QuoteAdapter(getActivity(), this.quotes);
        this.recyclerView.setAdapter(this.listAdapter);
    }

    private void loadQuotes() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // If the fragment is detached, quotes keeps the empty list from onCreateView. The
                // value of the image or text string resource is the key passed to getQuotes.
                if (LatestFragment.this.getActivity() != null) {
                    if (LatestFragment.this.contentType == 0) {
                        LatestFragment.this.quotes = LatestFragment.this.quoteStore.getQuotes(LatestFragment.this.getString(R.string.image));
                    } else {
                        LatestFragment.this.quotes = LatestFragment.this.quoteStore.getQuotes(LatestFragment.this.getString(R.string.text));
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                LatestFragment.this.progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                // A result that arrives after the fragment has left its activity is dropped, and
                // none of the views are touched.
                if (LatestFragment.this.getActivity() != null) {
                    LatestFragment.this.updateAdapter();
                    LatestFragment.this.showResults(true, LatestFragment.this.getString(R.string.err_no_quotes_found));
                    LatestFragment.this.progressBar.setVisibility(View.GONE);
                    super.onPostExecute(result);
                }
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        this.quoteStore = new AppStartup(getActivity());
        this.connectionHelper = new UiHelper(getActivity());
        this.contentType = getArguments().getInt("someInt", 0);
        this.quotes = new ArrayList<>();
        this.progressBar = (CircularProgressBar) v.findViewById(R.id.pb_latest);
        this.emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        this.emptyText = (TextView) v.findViewById(R.id.tv_empty);
        this.retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);
        // This screen has no reload, so the retry button in the empty view stays hidden.
        this.retryButton.setVisibility(View.GONE);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.rv_latest);
        this.recyclerView.setHasFixedSize(true);
        if (this.contentType == 0) {
            this.gridManager = new GridLayoutManager(getActivity(), 2);
            this.recyclerView.setLayoutManager(this.gridManager);
        } else {
            this.linearManager = new LinearLayoutManager(getActivity());
            this.recyclerView.setLayoutManager(this.linearManager);
        }

        // The adapter is attached only in onPostExecute, so the RecyclerView has no adapter until
        // loading finishes.
        loadQuotes();
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW lets the search field collapse back into its menu item.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(this.queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a new fragment with pos stored as someInt, the key that onCreateView reads as the
     * content type. The instance this is called on does not take part.
     */
    public LatestFragment newInstance(int pos) {
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", pos);
        fragment.setArguments(args);
        return fragment;
    }
}
