/*
 * Shows one page of categories as a two-column grid, sorted by name and searchable from the action
 * bar. newInstance packs a page position and a category list into the arguments. onCreateView
 * reads them back, builds the adapter and calls sortAndShow, which sorts the list, attaches the
 * adapter and switches between the grid and the empty view. A tap on the grid goes through
 * RecyclerClickListener to connectionHelper, whose listener maps the tapped position to a category
 * and opens QuotesByCategory with that category's id and name and the page position. Typing
 * filters nothing until onCreateOptionsMenu has connected searchView to queryListener.
 */
package com.sytazo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

import com.sytazo.adapter.CategoryAdapter;
import com.sytazo.anzorizketab.QuotesByCategory;
import com.sytazo.anzorizketab.R;
import com.sytazo.interfaces.ItemClickListener;
import com.sytazo.items.CategoryItem;
import com.sytazo.utils.RecyclerClickListener;
import com.sytazo.utils.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryByTypeFragment extends Fragment {
    /**
     * The full, unfiltered list from the arguments. sortAndShow sorts it in place, and
     * findPositionById searches it.
     */
    ArrayList<CategoryItem> discoveredCategories;
    /**
     * Page position from the arguments, forwarded as the pos extra when a category is opened.
     */
    int currentPosition;
    CategoryAdapter adapter;
    RecyclerView mRecyclerView;
    SearchView searchView;
    UiHelper connectionHelper;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;

    /**
     * Filters the adapter on every text change, but only while the search view is expanded. A
     * collapsed (iconified) view is ignored, and the listener still returns true.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (!CategoryByTypeFragment.this.searchView.isIconified()) {
                CategoryByTypeFragment.this.adapter.getFilter().filter(newText);
                CategoryByTypeFragment.this.adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the submit action to the SearchView's default handling.
            return false;
        }
    };

    /**
     * The keys "someInt" and "array" must match the ones onCreateView reads. The list is stored as
     * a Serializable.
     */
    public static CategoryByTypeFragment newInstance(int pos, ArrayList<CategoryItem> categories) {
        CategoryByTypeFragment fragment = new CategoryByTypeFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", pos);
        args.putSerializable("array", categories);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateEmptyState() {
        // Counts the full list, not the filtered adapter contents, so a search with no matches
        // still leaves the grid visible. With no categories at all, the retry button is hidden as
        // well.
        if (this.discoveredCategories.size() == 0) {
            this.emptyText.setText(getString(R.string.err_no_cat_found));
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.mRecyclerView.setVisibility(View.GONE);
            this.retryButton.setVisibility(View.GONE);
            return;
        }
        this.emptyLayout.setVisibility(View.GONE);
        this.mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void sortAndShow() {
        // Sorts by name ignoring case, so "apple" comes before "Banana". The sort runs before the
        // adapter is attached, so the first layout already shows sorted items.
        Collections.sort(this.discoveredCategories, new Comparator<CategoryItem>() {
            @Override
            public int compare(CategoryItem s1, CategoryItem s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });
        this.mRecyclerView.setAdapter(this.adapter);
        updateEmptyState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cat_by_type, container, false);
        this.currentPosition = getArguments().getInt("someInt", 0);
        // The bundled list is used as given; if the key is absent, sortAndShow will throw on null.
        this.discoveredCategories = (ArrayList) getArguments().getSerializable("array");
        this.connectionHelper = new UiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {
                Intent intent = new Intent(CategoryByTypeFragment.this.getActivity(), QuotesByCategory.class);

                // The tapped position refers to the adapter's current, possibly filtered,
                // contents, so it is first turned into the category id and then looked up in the
                // full list. Example: a search leaves only id "42" at position 0.
                // getCategoryKey(0) gives "42", and findPositionById(42) returns that item's index
                // in discoveredCategories, say 5. The key must parse as an int, or parseInt
                // throws.
                int categoryId = Integer.parseInt(CategoryByTypeFragment.this.adapter.getCategoryKey(position));
                int categoryIndex = CategoryByTypeFragment.this.findPositionById(categoryId);
                intent.putExtra("cid", CategoryByTypeFragment.this.discoveredCategories.get(categoryIndex).getId());
                intent.putExtra("cname", CategoryByTypeFragment.this.discoveredCategories.get(categoryIndex).getName());
                intent.putExtra("pos", CategoryByTypeFragment.this.currentPosition);
                CategoryByTypeFragment.this.startActivity(intent);
            }
        });

        this.mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_category);
        this.adapter = new CategoryAdapter(getActivity(), this.discoveredCategories);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        this.mRecyclerView.setLayoutManager(mLayoutManager);
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The grid's own size does not depend on its contents, so changes to the adapter do not
        // resize the RecyclerView.
        this.mRecyclerView.setHasFixedSize(true);
        this.adapter.setHasStableIds(true);

        this.emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        this.emptyText = (TextView) v.findViewById(R.id.tv_empty);
        this.retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);

        // Forwards each tap's position, with an empty url, to connectionHelper, which was built
        // above with the navigation listener.
        this.mRecyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                CategoryByTypeFragment.this.connectionHelper.handleItemClick(position, "");
            }
        }));

        sortAndShow();
        // Without this, onCreateOptionsMenu is never called, and that is the only place the search
        // view gets its listener.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing items before inflating the search menu, so entries already in the menu
        // are not kept alongside it.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans the list in order, parsing each item's id as an int, and stops at the first match. If
     * no id matches, it returns 0, the index of the first item.
     */
    public int findPositionById(int categoryId) {
        int itemPosition = 0;
        for (int i = 0; i < this.discoveredCategories.size(); i++) {
            if (categoryId == Integer.parseInt(this.discoveredCategories.get(i).getId())) {
                itemPosition = i;
                break;
            }
        }
        return itemPosition;
    }
}
