package com.sytazo.fragments;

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

/**
 * Shows image files from the app's folder on external storage in a two-column grid, with an empty
 * message when none are found.
 */
public class MyCollectionFragment extends android.support.v4.app.Fragment {

    UiHelper quoteRepository;
    GridLayoutManager gridLayoutManager;
    RecyclerView recyclerView;
    MyCollectionAdapter adapter;
    int contentType;
    /**
     * Filled on a background thread by scanFiles and then handed to the adapter, which is only
     * created or refreshed after the scan finishes.
     */
    ArrayList<String> filePaths;
    TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(com.sytazo.anzorizketab.R.layout.fragment_my_coll, container, false);
        filePaths = new ArrayList<>();
        contentType = getArguments().getInt("someInt", 0);
        quoteRepository = new UiHelper(getActivity());
        emptyText = (TextView) view.findViewById(com.sytazo.anzorizketab.R.id.tv_mycoll_empty);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) view.findViewById(com.sytazo.anzorizketab.R.id.recyclerView_myCollection);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        new ScanFilesTask().execute();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When there are no files the grid is hidden and the empty text is shown.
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

    public class ScanFilesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            scanFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The scan may finish after the fragment has detached; with no context the adapter
            // cannot be built, so the result is not shown.
            if (getActivity() != null) {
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
     * Content type 0 scans only the "my quotes" subfolder; any other value scans the whole app
     * folder, which includes that subfolder.
     */
    public void scanFiles() {
        File folder;
        if (contentType == 0)
            folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(com.sytazo.anzorizketab.R.string.app_name) + File.separator
                    + getString(com.sytazo.anzorizketab.R.string.my_quotes) + File.separator);
        else
            folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(com.sytazo.anzorizketab.R.string.app_name) + "/");
        // The list is cleared on every scan, so rescanning after a resume does not duplicate
        // entries, and a missing folder leaves it empty.
        filePaths.clear();
        if (folder.exists()) {
            // collect image files recursively
            for (File f : org.apache.commons.io.FileUtils.listFiles(folder, new String[]{"jpg", "jpeg", "png"}, true)) {
                String file_path = f.getAbsolutePath();
                filePaths.add(file_path);
            }
        }
    }

    public MyCollectionFragment newInstance(int contentType) {
        MyCollectionFragment frag = new MyCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", contentType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        if (getActivity() != null)
            new ScanFilesTask().execute();
        super.onResume();
    }

}
