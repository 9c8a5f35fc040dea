package com.sytazo.interfaces;

/**
 * A click on a list item, with a tag that says which list or action it came from.
 */
public interface ItemClickListener {
    /**
     * position counts within the list that tag names.
     */
    void onItemClick(int position, String tag);
}
