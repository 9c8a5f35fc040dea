/*
 * Builds a quote image from text laid over a colour or a cropped photo. The user edits a staging
 * text field in an overlay panel, choosing font, colour, size, bold and alignment. The Done button
 * copies those choices onto a draggable text view on the canvas. The saved* and committed fields
 * hold the last Done state, so Back can roll the staging field back to match the shown text.
 * Saving draws the canvas to a bitmap on the main thread, writes it as a PNG to external storage
 * on a background task, and asks the media scanner to index it.
 */
package com.sytazo.anzorizketab;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sytazo.adapter.ColorAdapter;
import com.sytazo.adapter.FontAdapter;
import com.sytazo.interfaces.KeyboardListener;
import com.sytazo.utils.AdHelper2;
import com.sytazo.utils.CustomEditText;
import com.sytazo.utils.DragTouchListener;
import com.sytazo.utils.ElasticInterpolator;
import com.sytazo.utils.RecyclerClickListener;
import com.sytazo.utils.UiHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the KeyboardListener given to adHelper2 while resumed, so keyboard height changes
 * resize the text cutout area.
 */
public class MakeQuotesActivity extends AppCompatActivity implements KeyboardListener {

    /**
     * The canvas that is captured on save; the ratio button replaces its layout params.
     */
    RelativeLayout quoteMakerLayout;
    /**
     * Committed quote text on the canvas, draggable; only Done copies text, colour, font, size and
     * alignment onto it.
     */
    TextView quoteText;
    /**
     * Staging field edited in the text panel; the Back key handler resets it from quoteText.
     */
    CustomEditText quoteEditText;
    ImageView bgImageView;
    /**
     * Attached once here; later commits and ratio changes attach fresh DragTouchListener instances
     * instead of reusing this one.
     */
    DragTouchListener textTouchListener;

    // bottom control panel buttons
    ImageView bgImage;
    /**
     * Toggles makePanel and takes the tint of the picked background colour.
     */
    RoundedImageView backgroundImage;
    ImageView ratioButton;

    // button group
    RelativeLayout makePanel;

    // edit text layout
    LinearLayout editPanel;
    ImageView closeButton;
    ImageView editButton;
    ImageView boldButton;

    // edit text panel
    RelativeLayout textEditLayout;
    /**
     * Area above the keyboard whose height onKeyboardHeightChanged sets.
     */
    RelativeLayout textCutoutLayout;
    RecyclerView textColorList;
    TextView doneButton;
    ImageView alignButton;
    ImageView saveButton;
    ProgressDialog progressDialog;

    /**
     * Also remembers the committed font page, so edit mode can reopen on it.
     */
    FontPagerAdapter fontPagerAdapter;
    InputMethodManager imm;
    /**
     * Colour values from R.array.colorlist, shared by both colour pickers so an adapter position
     * indexes straight into it.
     */
    ArrayList<Integer> colorlist;
    /**
     * Font asset file names under fonts/, in listing order; pager pages, bottom-sheet rows and
     * typeface loads all use the same index into this list.
     */
    ArrayList<String> fontNames;
    /**
     * squareSize is the screen width in pixels, used as the square canvas height; padding and
     * smallPadding are 8 dp and 5 dp converted to pixels.
     */
    int defaultcolor, squareSize, padding, smallPadding;
    /**
     * Bold state while editing; copied from savedbold on entering edit mode and written back to
     * savedbold on Done.
     */
    Boolean isbold = false;
    /**
     * Both animations fill after, so the size bar rests where the last animation left it.
     */
    Animation slideOutAnimation;
    Animation slideInAnimation;
    // Edit Text Size
    int savedtextsize = 15;
    // Alignment: applied to the quote text / being edited
    int alignment = 1;
    int pendingAlignment = 1;
    /**
     * Codes stored in alignment and pendingAlignment; any other value makes cycleAlignment fall
     * back to center.
     */
    int center = 1;
    int left = 2;
    int right = 3;
    ViewPager fontViewPager;
    BoxedVertical boxedTextSize;
    RecyclerView bgColorList;
    ColorAdapter textColorAdapter;
    ColorAdapter bgColorAdapter;
    BottomSheetDialog fontBottomSheetDialog;
    /**
     * Holds the last cropped background image loaded in onActivityResult.
     */
    Bitmap pickedBitmap;
    // Edit Text Saved Attributes
    Boolean savedbold = false;
    /**
     * Set when bold is toggled in the current edit session; the Back handler restores bold styling
     * only when it is set, and both Done and Back clear it.
     */
    Boolean boldtapped = false;

    /**
     * True while the canvas is full height, which is the starting state; the ratio button applies
     * the other layout and then flips it.
     */
    Boolean squareBG = true;
    UiHelper uiHelper;
    /**
     * Started after first layout, given this activity as keyboard listener between onResume and
     * onPause, and closed in onDestroy.
     */
    private AdHelper2 adHelper2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_quotes);

        adHelper2 = new AdHelper2(this);
        View mainlayout = findViewById(R.id.rl_main);
        // Posting defers start until the root view has gone through a layout pass.
        mainlayout.post(new Runnable() {
            @Override
            public void run() {
                adHelper2.start();
            }
        });

        // Tapping empty space on the root hides the background panel.
        mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePanel.setVisibility(View.GONE);
            }
        });

        uiHelper = new UiHelper(this);
        uiHelper.applyWindowSettings(getWindow());
        uiHelper.applyWindowTheme(getWindow());
        // Square canvas side equals the screen width, so the square spans the full width.
        squareSize = uiHelper.getScreenWidth();

        padding = getPixelsFromDPs(8);
        smallPadding = getPixelsFromDPs(5);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // PROGRESS DIALOG
        progressDialog = new ProgressDialog(this);
        // Shown by SaveQuoteTask before capture and dismissed when the write finishes.
        progressDialog.setMessage(getString(R.string.saving));

        colorlist = new ArrayList<>();
        fontNames = new ArrayList<>();
        //Load Font Names
        loadFontNames();
        // Load Color list
        for (int color : getResources().getIntArray(R.array.colorlist)) {
            colorlist.add(color);
        }
        defaultcolor = getResources().getColor(R.color.color1);

        // Add Animation to seekbar
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.text_size_right);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.text_size_left);
        slideOutAnimation.setFillAfter(true);

        quoteMakerLayout = findViewById(R.id.rl_quotemaker);
        quoteText = findViewById(R.id.tv);
        quoteEditText = findViewById(R.id.et_edit_text_quote);

        textTouchListener = new DragTouchListener(quoteText);
        quoteText.setOnTouchListener(textTouchListener);
        // Both views start with the first listed font, matching pager page 0; at least one font
        // asset is required, since get(0) throws on an empty list.
        Typeface t = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(0));
        quoteEditText.setTypeface(t);
        quoteText.setTypeface(t);
        bgImageView = findViewById(R.id.iv_bg_quotemaker);
        fontViewPager = findViewById(R.id.vp_text_font);
        boxedTextSize = findViewById(R.id.boxed_vertical);
        backgroundImage = findViewById(R.id.iv_quotemaer_bg);
        bgImage = findViewById(R.id.iv_quotemaer_bgimage);
        ratioButton = findViewById(R.id.iv_quotemaer_ratio);
        makePanel = findViewById(R.id.ll_make);
        editPanel = findViewById(R.id.ll_edit);
        closeButton = findViewById(R.id.iv_edit_close);
        editButton = findViewById(R.id.iv_edit_quote);
        boldButton = findViewById(R.id.iv_edit_text_bold);
        // Gray filter marks bold as off; a null filter marks it on.
        boldButton.setColorFilter(Color.GRAY);
        // Plays the slide-out once so the size bar starts in the same resting position it returns
        // to after each drag.
        boxedTextSize.startAnimation(slideOutAnimation);

        textEditLayout = findViewById(R.id.rl_text);
        textCutoutLayout = findViewById(R.id.rl_text_cutout);
        textColorList = findViewById(R.id.rv_edit_text_color);

        doneButton = findViewById(R.id.iv_edit_text_done);
        alignButton = findViewById(R.id.iv_edit_text_align);
        saveButton = findViewById(R.id.iv_edit_save);
        // Text panel stays hidden until setEditMode(true).
        textEditLayout.setVisibility(View.GONE);
        fontPagerAdapter = new FontPagerAdapter();
        fontViewPager.setAdapter(fontPagerAdapter);

        // Color Adapter
        textColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textColorAdapter = new ColorAdapter(this, colorlist);
        textColorList.setAdapter(textColorAdapter);

        bgColorAdapter = new ColorAdapter(this, colorlist);
        bgColorList = findViewById(R.id.rv_bg_color);
        bgColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgColorList.setAdapter(bgColorAdapter);

        // Shadow radius equals padding and the shadow colour 0 is fully transparent; the matching
        // padding keeps the shadow area inside each view's bounds.
        quoteEditText.setShadowLayer(padding, 0, 0, 0);
        quoteEditText.setPadding(padding, padding, padding, padding);
        quoteText.setShadowLayer(padding, 0, 0, 0);
        quoteText.setPadding(padding, padding, padding, padding);

        // Seeds the staging field with the layout's initial quote text.
        quoteEditText.setText(quoteText.getText());

        // Turning bold on adds BOLD to the field's current typeface; turning it off reloads the
        // plain typeface of the current pager page rather than stripping the style from the
        // existing one.
        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                if (!isbold) {
                    boldButton.setColorFilter(null);
                    quoteEditText.setTypeface(quoteEditText.getTypeface(), Typeface.BOLD);
                } else {
                    boldButton.setColorFilter(Color.GRAY);
                    Typeface t = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(fontViewPager.getCurrentItem()));
                    quoteEditText.setTypeface(t, Typeface.NORMAL);
                }
                isbold = !isbold;
                // Lets the Back handler know bold styling on the field may differ from the
                // committed state.
                boldtapped = true;
            }
        });

        // From full height (squareBG true) the canvas becomes a screen-width square centred in the
        // parent; otherwise it fills the parent below the status bar view. The icon is set to the
        // state just entered.
        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                RelativeLayout.LayoutParams layoutParams;

                if (squareBG) {
                    ratioButton.setImageResource(R.drawable.ic_ratio_square);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, squareSize);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    ratioButton.setImageResource(R.drawable.ic_ratio_full);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.statusBarView);
                }

                quoteMakerLayout.setLayoutParams(layoutParams);
                squareBG = !squareBG;
                // Swaps in a new drag listener after the canvas resize.
                quoteText.setOnTouchListener(new DragTouchListener(quoteText));
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(true);
            }
        });
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // Shows or hides the background panel on each tap.
                makePanel.setVisibility(makePanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        // A full-height canvas gets a free crop and a square canvas a 1:1 crop; the result returns
        // through onActivityResult.
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                if (squareBG) {
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(MakeQuotesActivity.this);
                } else {
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).start(MakeQuotesActivity.this);
                }
            }
        });

        // The empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching views beneath it.
        textEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Only the staging field follows the size bar live; quoteText gets the value on Done.
        // Dragging plays the slide-in animation and releasing plays slide-out.
        boxedTextSize.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                System.out.println(value);
                quoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
                boxedTextSize.startAnimation(slideInAnimation);
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {
                boxedTextSize.startAnimation(slideOutAnimation);
            }
        });

        fontViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping the pager previews the page's font on the staging field only.
            @Override
            public void onPageSelected(int position) {
                Typeface t = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position));
                quoteEditText.setTypeface(t);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Picking a background colour clears any cropped photo from the image view so the colour
        // shows, and tints the panel button with the same colour.
        bgColorList.addOnItemTouchListener(new RecyclerClickListener(this, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                bgImageView.setImageDrawable(null);
                bgImageView.setBackgroundColor(colorlist.get(position));
                backgroundImage.setColorFilter(colorlist.get(position));
            }
        }));

        // Back on the field cancels the edit: it leaves edit mode and copies text, colour, size
        // and alignment back from the committed state. Bold styling is reset only when bold was
        // toggled this session, using quoteText's typeface with the saved style.
        quoteEditText.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKeyImeChanged(int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    setEditMode(false);
                    quoteEditText.clearFocus();
                    quoteEditText.setText(quoteText.getText());
                    quoteEditText.setTextColor(quoteText.getTextColors());
                    if (boldtapped) {
                        if (savedbold) {
                            boldButton.setColorFilter(null);
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.BOLD);
                        } else {
                            boldButton.setColorFilter(Color.GRAY);
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.NORMAL);
                        }
                    }
                    boldtapped = false;
                    // Bar and field both return to the last committed size, which starts at 15 sp.
                    boxedTextSize.setValue(savedtextsize);
                    quoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, savedtextsize);

                    // Also sets pendingAlignment back to alignment, discarding alignment taps made
                    // since the last Done.
                    applyAlignment();

                }
            }
        });

        // Color Adapter Listener
        textColorList.addOnItemTouchListener(new RecyclerClickListener(this, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                // Only the staging field changes; quoteText receives the colour on Done through
                // getTextColors.
                quoteEditText.setTextColor(colorlist.get(position));
            }
        }));
        // DONE BUTTON TAP
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits every staged setting to quoteText and records it as the new baseline for
                // Back: font page in the adapter, bold in savedbold, size in savedtextsize,
                // alignment through applyPendingGravity.
                setEditMode(false);
                imm.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
                quoteText.setText(quoteEditText.getText());
                quoteText.setTextColor(quoteEditText.getTextColors());
                // Saved so the next setEditMode(true) reopens the pager on this font.
                fontPagerAdapter.setCurrentIndex(fontViewPager.getCurrentItem());
                if (isbold) {
                    quoteText.setTypeface(quoteEditText.getTypeface(), Typeface.BOLD);
                } else {
                    quoteText.setTypeface(quoteEditText.getTypeface(), Typeface.NORMAL);
                }
                boldtapped = false;
                savedbold = isbold;
                savedtextsize = boxedTextSize.getValue();
                quoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, boxedTextSize.getValue());
                // A fresh drag listener is attached now that the text and size may have changed.
                quoteText.setOnTouchListener(new DragTouchListener(quoteText));

                applyPendingGravity();
            }
        });

        // Alignment
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // Changes only the staging field and icon until Done commits it.
                cycleAlignment();
            }
        });

        // Save Button Tap
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // Without permission a request is made and the save continues from
                // onRequestPermissionsResult when it is granted.
                if (requestStoragePermission()) {
                    new SaveQuoteTask().execute();
                }
            }
        });
    }

    // SAVE QUOTE TASK

    class SaveQuoteTask extends AsyncTask<String, Void, Boolean> {
        Bitmap capture;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // The layout is drawn here, on the main thread; the background only writes the file.
            capture = captureView(quoteMakerLayout);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return saveQuoteImage(MakeQuotesActivity.this, capture);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Both branches dismiss the dialog; only the toast text differs.
            if (saved) {
                progressDialog.dismiss();
                Toast.makeText(MakeQuotesActivity.this, getString(R.string.quote_saved), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.dismiss();
                Toast.makeText(MakeQuotesActivity.this, getString(R.string.err_saving_quote), Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(saved);
        }

    }

    // -- Get Pixels from dps
    private int getPixelsFromDPs(int dps) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.75, 8 dp gives 22.0 +
        // 0.5, cast to 22, and 5 dp gives 13.75 + 0.5 = 14.25, cast to 14.
        Resources r = getResources();
        return (int) (dps * r.getDisplayMetrics().density + 0.5f);
    }

    // -- Capture View to - Bitmap
    private Bitmap captureView(View v) {
        // The bitmap matches the view's current pixel size, so the view must already be laid out;
        // a zero width or height makes createBitmap throw. The view's background, or white when it
        // has none, is painted first, then the whole view.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return bitmap;
    }

    // - Save to external storage and add to Media Store
    private Boolean saveQuoteImage(Context context, Bitmap b) {
        // Runs on the task's background thread. The folder is external storage plus the app name
        // plus the my_quotes string, created with parents on first use. Returns false on any
        // IOException without scanning.
        File myDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + context.getResources().getString(R.string.app_name) + File.separator +
                File.separator + getString(R.string.my_quotes) + File.separator);

        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // Names the file by the current time in milliseconds, so saves made at least a millisecond
        // apart get distinct files.
        String path = myDir.getPath() + File.separator + System.currentTimeMillis() + ".png";

        final File file = new File(path);
        FileOutputStream fOut;
        try {
            file.createNewFile();
            fOut = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                // The finally block closes the stream even when compress or flush throws; the
                // outer catch then reports failure.
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Reached only after a complete write, so only finished files are indexed.
        scanFile(context, file.getAbsolutePath());
        return true;
    }

    /**
     * Asks the media scanner to index the one new file so it appears in media listings; the
     * completion callback does nothing and any exception is only printed.
     */
    private void scanFile(Context context, String imageFilePath) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{imageFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -- Pager adapter for fonts list
    private class FontPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        int currentIndex = -1;

        private void setCurrentIndex(int index) {
            currentIndex = index;
        }

        private int getCurrentIndex() {
            return currentIndex;
        }

        FontPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.layout_font, container, false);
            assert view != null;
            TextView textView = view.findViewById(R.id.tv_text_font);
            // For example, a file named Serif.otf is shown as Serif.
            textView.setText(fontNames.get(position).replace(".otf", "").replace(".ttf", ""));
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position)));

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imm.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
                    showFontSheet();
                }
            });
            view.setTag("myview" + position);
            // instantiateItem returns the page view itself as the key, so destroyItem removes it
            // directly and isViewFromObject compares by equality.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return fontNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Entering shows the text panel, hides the other two panels, resets isbold to the committed
     * value, returns the pager to the committed font page when one exists, and opens the keyboard.
     * Leaving only swaps panel visibility; callers hide the keyboard and restore or commit values.
     */
    private void setEditMode(Boolean editMode) {
        if (editMode) {
            editPanel.setVisibility(View.GONE);
            textEditLayout.setVisibility(View.VISIBLE);
            makePanel.setVisibility(View.GONE);
            isbold = savedbold;
            // Restore saved font position
            if (fontPagerAdapter != null && fontPagerAdapter.getCurrentIndex() != -1) {
                fontViewPager.setCurrentItem(fontPagerAdapter.getCurrentIndex());
            }
            quoteEditText.requestFocus();
            imm.showSoftInput(quoteEditText, 0);
        } else {
            editPanel.setVisibility(View.VISIBLE);
            textEditLayout.setVisibility(View.GONE);
        }
    }

    // Alignment functions

    private void applyPendingGravity() {
        alignment = pendingAlignment;
        if (alignment == left) {
            quoteText.setGravity(Gravity.START);
        } else if (alignment == center) {
            quoteText.setGravity(Gravity.CENTER);
        } else if (alignment == right) {
            quoteText.setGravity(Gravity.END);
        }
    }

    /**
     * Works in the opposite direction to applyPendingGravity: it resets pendingAlignment from the
     * committed value and re-syncs the field gravity and button icon. Start and end add
     * CENTER_VERTICAL so the text stays vertically centred as in the CENTER case.
     */
    private void applyAlignment() {
        pendingAlignment = alignment;
        if (alignment == left) {
            quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_start));
        } else if (alignment == center) {
            quoteEditText.setGravity(Gravity.CENTER);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_center));
        } else if (alignment == right) {
            quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_end));
        }
    }

    /**
     * Steps pendingAlignment left to center to right and back to left, updating only the field and
     * icon. Starting from center (1), taps give right (3), then left (2), then center (1) again.
     * Any other value resets to center.
     */
    private void cycleAlignment() {
        if (pendingAlignment == left) {
            quoteEditText.setGravity(Gravity.CENTER);
            pendingAlignment = center;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_center));
        } else if (pendingAlignment == center) {
            quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            pendingAlignment = right;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_end));
        } else if (pendingAlignment == right) {
            quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            pendingAlignment = left;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_start));
        } else {
            quoteEditText.setGravity(Gravity.CENTER);
            pendingAlignment = center;
            alignButton.setImageResource(R.drawable.ic_align_center);
        }
    }

    /**
     * Fills fontNames from the fonts asset folder, keeping names ending in .ttf or otf; on
     * IOException the list stays empty.
     */
    private void loadFontNames() {
        try {
            String[] list = getAssets().list("fonts");
            if (list != null && list.length > 0) {
                for (String file : list) {
                    if (file.endsWith(".ttf") || file.endsWith("otf")) {
                        fontNames.add(file);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new bottom sheet on each call, listing every font. A pick loads that typeface on
     * the field, dismisses the sheet, and moves the pager to the same index, whose page listener
     * loads it again. The sheet container is made transparent so only the inflated layout's
     * background shows.
     */
    private void showFontSheet() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        @SuppressLint("InflateParams") View bottomSheet = inflater.inflate(R.layout.layout_bottomsheet_font, null);
        fontBottomSheetDialog = new BottomSheetDialog(this);
        fontBottomSheetDialog.setContentView(bottomSheet);
        fontBottomSheetDialog.getWindow().findViewById(
                R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        fontBottomSheetDialog.show();

        RecyclerView recyclerView = fontBottomSheetDialog.findViewById(R.id.rv_bottom_sheet_font);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FontAdapter(this, fontNames));
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(this, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                Typeface t = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position));
                quoteEditText.setTypeface(t);
                fontBottomSheetDialog.dismiss();
                fontViewPager.setCurrentItem(position);
            }
        }));

        fontBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // After any dismissal, waits 200 ms and then refocuses the field and shows the
                // keyboard that was hidden when the sheet opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quoteEditText.requestFocus();
                        imm.showSoftInput(quoteEditText, 0);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (height > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textCutoutLayout.getLayoutParams();
            View statusBar = findViewById(R.id.statusBarView);
            params.height = uiHelper.getScreenHeight() - (height + statusBar.getHeight());
            textCutoutLayout.setLayoutParams(params);
        }
    }

    /**
     * Loads a new click animation on each tap and plays it on the tapped view with an
     * ElasticInterpolator.
     */
    public void didTapButton(View view) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);
        ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        view.startAnimation(myAnim);
    }

    /**
     * Returns true when write permission is held. Without it, API 23 and above request it with
     * code 123 and return false, while lower levels return true.
     */
    public Boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
                return false;
            }
            return true;

        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts the save only for request 123 when the first result is granted; a denial does
        // nothing.
        if (requestCode == 123 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SaveQuoteTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receive cropped image

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    pickedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    bgImageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    bgImageView.setImageBitmap(pickedBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // While the text panel is open, Back closes it and the keyboard without restoring values,
        // unlike the field's Back key handler.
        if (textEditLayout.getVisibility() == View.VISIBLE) {
            setEditMode(false);
            imm.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keyboard callbacks are wired only between onResume and onPause.
        adHelper2.setKeyboardListener(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        adHelper2.setKeyboardListener(this);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released when the activity is destroyed, paired with the start posted in onCreate.
        adHelper2.close();

    }
}
