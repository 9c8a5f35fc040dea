package com.sytazo.interfaces;

import com.sytazo.items.Quote;

import java.util.ArrayList;

/**
 * Callbacks of QuotesByCategoryTask: one page of quotes.
 */
public interface QuotesCallback {
    void onStart();

    void onEnd(String status, String success, String message, ArrayList<Quote> quotes);
}
