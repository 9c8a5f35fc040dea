package com.sytazo.interfaces;

import com.sytazo.items.Quote;

import java.util.ArrayList;

/**
 * Callbacks of QuotesHomeTask: the five lists of the home screen.
 */
public interface QuotesListener {
    void onStart();

    /**
     * Only status tells the outcome here; unlike the other callbacks, there is no server message.
     */
    void onEnd(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> popular, ArrayList<Quote> topLiked, ArrayList<Quote> latestText);
}
