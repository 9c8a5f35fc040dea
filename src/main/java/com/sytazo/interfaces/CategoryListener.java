package com.sytazo.interfaces;

import com.sytazo.items.CategoryItem;

import java.util.ArrayList;

/**
 * Callbacks of CategoryTask: one list of categories.
 */
public interface CategoryListener {
    void onStart();

    void onEnd(String status, String success, String message, ArrayList<CategoryItem> categories);
}
