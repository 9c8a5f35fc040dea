package com.sytazo.interfaces;

import com.sytazo.items.CategoryItem;

import java.util.ArrayList;

/**
 * Callbacks of CategoryListTask: the image categories and the text categories.
 */
public interface CategoryListListener {
    void onStart();

    /**
     * Neither list is ever null. Both are empty when the answer was a refusal.
     */
    void onResult(String status, String success, String message, ArrayList<CategoryItem> imageCategories, ArrayList<CategoryItem> textCategories);
}
