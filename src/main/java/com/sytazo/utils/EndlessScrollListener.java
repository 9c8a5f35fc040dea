package com.sytazo.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. After a request it waits until
 * the list has grown before it asks again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items may still be below the last visible one when the next page is asked for.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * This starts true, so nothing is asked for until the first page has filled the list.
     */
    private boolean loading = true;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // a grid row holds several items
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // the list was emptied or replaced: start over
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // Only an empty list waits for growth. A shorter non-empty list may ask at once.
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // the list grew: the page asked for has arrived
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // For example, with 20 items, the last visible at 16 and a threshold of 5, 21 > 20, so a
        // page is asked for. A page that adds nothing leaves loading set, so no further request
        // follows.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            // totalItemsCount is the count before the new page, so it can serve as an offset.
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * Load the next page; page counts the requests made so far, starting at 1.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
