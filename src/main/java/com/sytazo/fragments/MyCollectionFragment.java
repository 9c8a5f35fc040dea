/*
 * Lists image files saved on external storage as a two-column grid: only the my_quotes subfolder
 * of the app's folder for content type 0, and the whole app folder otherwise. ScanFilesTask runs
 * scanFiles off the main thread and, back on it, copies the result into filePaths, creates the
 * adapter the first time or notifies it afterwards, and then picks between the grid and the empty
 * text. A scan starts when the view is created and again on every resume, so files saved while the
 * user was away appear on return.
 */
package com.sytazo.fragments;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytazo.adapter.MyCollectionAdapter;
import com.sytazo.utils.UiHelper;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionFragment extends android.support.v4.app.Fragment {

    UiHelper uiHelper;
    GridLayoutManager gridLayoutManager;
    RecyclerView recyclerView;
    MyCollectionAdapter adapter;
    int contentType;
    /**
     * The adapter's list. Each scan fills a list of its own on a background thread, and this one
     * takes its entries on the main thread once the scan finishes, before the adapter is created
     * or refreshed.
     */
    ArrayList<String> filePaths;
    TextView emptyText;
    /** Taken while attached, so a scan that runs after the fragment has left can name its folder. */
    Resources resources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(com.sytazo.anzorizketab.R.layout.fragment_my_coll, container, false);
        filePaths = new ArrayList<>();
        // Reset for each new view, so the first scan result builds an adapter for this
        // RecyclerView instead of notifying one tied to an earlier view.
        adapter = null;
        resources = getResources();
        // A missing argument defaults to 0, which scans the my_quotes subfolder.
        contentType = getArguments().getInt("someInt", 0);
        uiHelper = new UiHelper(getActivity());
        emptyText = (TextView) view.findViewById(com.sytazo.anzorizketab.R.id.tv_mycoll_empty);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) view.findViewById(com.sytazo.anzorizketab.R.id.recyclerView_myCollection);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // onResume also starts a scan right after, so two scans run at start; each result replaces
        // the list's contents, so the second only repeats the listing.
        new ScanFilesTask().execute();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing leaves the menu empty while this fragment supplies it, as it adds no items of
        // its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows the grid when at least one path is listed and the empty text otherwise.
     */
    public void updateVisibility() {
        if (filePaths.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public class ScanFilesTask extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Runs on a background thread, so it reads only the stored resources and the file
            // system, not views.
            return scanFiles();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // A result that arrives after the fragment has lost its activity is dropped, since the
            // adapter needs the activity.
            if (getActivity() != null) {
                // The list object itself is kept and only its contents are replaced, so the
                // adapter built over filePaths is notified instead of being rebuilt.
                filePaths.clear();
                filePaths.addAll(result);
                if (adapter == null) {
                    adapter = new MyCollectionAdapter(getActivity(), filePaths);
                    recyclerView.setAdapter(adapter);
                } else adapter.notifyDataSetChanged();
                updateVisibility();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Example: with content type 0 the folder is the external storage root, then app_name, then
     * my_quotes; with type 1 it is the root, then app_name. Because the listing recurses, type 1
     * also returns the my_quotes files.
     */
    public ArrayList<String> scanFiles() {
        File folder;
        if (contentType == 0)
            folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + resources.getString(com.sytazo.anzorizketab.R.string.app_name) + File.separator
                    + resources.getString(com.sytazo.anzorizketab.R.string.my_quotes) + File.separator);
        else
            folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + resources.getString(com.sytazo.anzorizketab.R.string.app_name) + "/");
        // Each scan starts a new list, so rescanning after a resume does not duplicate entries,
        // and a missing folder leaves it empty.
        ArrayList<String> found = new ArrayList<>();
        if (folder.exists()) {
            // collect image files recursively
            for (File f : org.apache.commons.io.FileUtils.listFiles(folder, new String[]{"jpg", "jpeg", "png"}, true)) {
                String file_path = f.getAbsolutePath();
                found.add(file_path);
            }
        }
        return found;
    }

    /**
     * Stores contentType under someInt, the key onCreateView reads; the instance it is called on
     * is left unchanged.
     */
    public MyCollectionFragment newInstance(int contentType) {
        MyCollectionFragment frag = new MyCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", contentType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        // The rescan is skipped when no activity is attached.
        if (getActivity() != null)
            new ScanFilesTask().execute();
        super.onResume();
    }

}
