/*
 * Pages through image quotes passed in the intent, each loaded by Picasso from its image address,
 * and lets the user share or save the quote on screen. Saving first goes through
 * checkStoragePermission; when permission has to be requested, onRequestPermissionsResult starts
 * the save once the user answers. SaveQuoteTask fetches the bitmap off the main thread and writes
 * it as a JPEG into a folder named after the app at the root of external storage. It then reports
 * the outcome in a toast, while one non-cancellable progress dialog covers the whole save.
 */
package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.sytazo.items.Quote;
import com.sytazo.utils.UiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The image quotes of extra arr paged from extra pos, with share and download (into the app's
 * folder on external storage, which My collection's saved tab lists) for the shown quote.
 */
public class QuoteDetailsImage extends AppCompatActivity {

    /**
     * Ties the request to its answer in onRequestPermissionsResult; answers carrying any other
     * code are passed to super only.
     */
    final int storagePermissionRequestCode = 102;
    Toolbar toolbar;
    ViewPager viewPager;
    Button shareButton, downloadButton;
    ProgressDialog progressDialog;
    ArrayList<Quote> quotes;
    UiHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_image);
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_quote_details_image);
        toolbar.setTitle(getString(R.string.quote_details_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving));
        progressDialog.setCancelable(false);
        viewPager = findViewById(R.id.vp_quote_details_image);
        shareButton = findViewById(R.id.button_details_image_share);
        downloadButton = findViewById(R.id.button_details_image_download);

        // Pages are ImageViews used as their own keys, so identity comparison is enough to match a
        // view to its page.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return quotes.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(QuoteDetailsImage.this);
                Picasso.get().load(quotes.get(position).getImage()).placeholder(R.drawable.placeholder).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A missing pos extra opens the first quote; ViewPager clamps a position past the end to
        // the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the quote shared is the one on screen.
                Quote quote = quotes.get(viewPager.getCurrentItem());
                uiHelper.shareQuoteImage("share", quote.getImage(), quote.getId());
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing this click only asks for it; the save then starts
                // from onRequestPermissionsResult instead.
                if (checkStoragePermission()) {
                    new SaveQuoteTask(quotes.get(viewPager.getCurrentItem())).execute();
                }
            }
        });
    }

    /**
     * As MainActivity's: true when the app may write to external storage; otherwise asks for it
     * (Android 6 and later) and returns false, and the download waits for the answer.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Below Android 6 permissions are granted at install and cannot be requested at run
            // time, so it returns true and lets the save try anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, storagePermissionRequestCode);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storagePermissionRequestCode) {
            // An interrupted request yields an empty grantResults, which is treated as a denial.
            // On grant it saves the quote shown when the answer arrives.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new SaveQuoteTask(quotes.get(viewPager.getCurrentItem())).execute();
            } else {
                Toast.makeText(this, getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the quote's image and saves it as quote_&lt;id&gt;.jpg in the app's folder.
     */
    private class SaveQuoteTask extends AsyncTask<String, String, Boolean> {
        private Quote quote;

        SaveQuoteTask(Quote quote) {
            this.quote = quote;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The path is the external storage root, then the app's name as a folder; getString
            // works here because the task is an inner class of the activity.
            File folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.app_name) + File.separator);
            try {
                Bitmap bitmap = uiHelper.getBitmap(quote.getImage());
                // Gives up before opening any file when the image could not be fetched or the
                // folder neither exists nor could be created; mkdirs is tried only when the folder
                // is missing.
                if (bitmap == null || (!folder.exists() && !folder.mkdirs())) {
                    return false;
                }
                // A quote with id 42 is written as quote_42.jpg, and saving the same quote again
                // replaces that file.
                FileOutputStream out = new FileOutputStream(new File(folder, "quote_" + quote.getId() + ".jpg"));
                try {
                    // Quality 100 is the highest JPEG setting. The finally block closes the stream
                    // even when compression throws, and the outer catch turns that into false.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // AsyncTask runs this on the main thread, so the dialog and toast can be touched here.
            progressDialog.dismiss();
            uiHelper.showToast(getString(saved ? R.string.quote_saved : R.string.err_saving_quote));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
