/*
 * Robolectric tests of MakeQuotesActivity, with native graphics so text measurement, layout and
 * bitmaps are real. Each test stores the launched activity in maker, which view reads, so view
 * works only after edit or an explicit launch. Editor changes show on the EditText while editing
 * and reach the quote TextView only on Done, while back discards them and restores the editor.
 * Swatch taps are checked against R.array.colorlist by index, and the save test decodes the
 * written file to compare its size and pixels with the layout.
 */
package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quote maker: editing the quote's text and style (font, bold, size, alignment, colour) with
 * Done or cancel, the background (colour, picked image, ratio) and saving into My collection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteMakerTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same colour list the swatch lists show, so tapping position n must give colors[n].
     */
    private final int[] colors = app.getResources().getIntArray(R.array.colorlist);
    /**
     * Text sizes are set in sp-like units; at density d a size of 50 reads back as 50 * d pixels,
     * hence the products below.
     */
    private final float density = app.getResources().getDisplayMetrics().density;
    private MakeQuotesActivity maker;

    private <T extends View> T view(int id) {
        return maker.findViewById(id);
    }

    /** Opens the maker and its text editor. */
    private EditText edit() {
        maker = launch(MakeQuotesActivity.class, new Intent(app, MakeQuotesActivity.class));
        view(R.id.iv_edit_quote).performClick();
        assertEquals(View.VISIBLE, view(R.id.rl_text).getVisibility());
        // The colour list must be laid out before tap can find its rows and compute their centres.
        assertTrue(waitFor(() -> view(R.id.rv_edit_text_color).getHeight() > 0));
        return view(R.id.et_edit_text_quote);
    }

    /** A finger put down and lifted at x, y of the view. */
    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(RecyclerView list, int position) {
        // Waits for the row to be bound and laid out, since a row not yet attached has no bounds
        // to tap.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Item bounds are relative to the list, so their midpoint is a point in the list: a row
        // with left 0, right 100, top 100 and bottom 200 is tapped at 50, 150.
        touch(list, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f);
    }

    /** Taps the background image tool and answers the picker with a 30x20 red PNG. */
    private void pickBackground() throws Exception {
        view(R.id.iv_quotemaer_bgimage).performClick();
        Intent chooser = nextStarted(maker);
        deliverPng(maker, chooser);
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Checked after the reply so a picker that is not ACTION_GET_CONTENT fails the test even
        // though the PNG was delivered.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    }

    private static boolean monospaced(TextView text) {
        // A proportional font draws iiii much narrower than MMMM; equal widths mean a monospaced
        // font is in use.
        return text.getPaint().measureText("iiii") == text.getPaint().measureText("MMMM");
    }

    @Test
    public void editDoneAppliesTextFontBoldSizeAlignmentAndColour() {
        EditText edit = edit();
        TextView quote = view(R.id.tv);
        edit.setText("Be kind");

        ViewPager fonts = view(R.id.vp_text_font);
        // Checked first so the later monospaced result is shown to come from picking the font.
        assertFalse(monospaced(edit));
        // The font pager's first page is found by the tag myview0; clicking its label opens the
        // font sheet.
        fonts.findViewWithTag("myview0").findViewById(R.id.tv_text_font).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.rv_bottom_sheet_font);
        assertTrue(waitFor(() -> rows.getChildCount() == 3));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_bottom_font)).getText().toString());
        }
        assertEquals("[DejaVuSans, DejaVuSansMono, DejaVuSerif]", names.toString());
        // Row 1 is DejaVuSansMono; tapping it must close the sheet and move the font pager to the
        // same index.
        tap(rows, 1);
        assertFalse(sheet.isShowing());
        assertEquals(1, fonts.getCurrentItem());
        assertTrue(monospaced(edit));

        view(R.id.iv_edit_text_bold).performClick();
        assertTrue(edit.getTypeface().isBold());
        touch(view(R.id.boxed_vertical), 5, 0); // top of the slider: the largest size
        // Size is read off the edit text, not the quote, which stays unchanged until Done.
        assertEquals(50 * density, edit.getTextSize(), 0.01);
        // One press moves from centre to end, the first step of the cycle the next test checks.
        view(R.id.iv_edit_text_align).performClick();
        tap(view(R.id.rv_edit_text_color), 2);
        assertEquals(colors[2], edit.getCurrentTextColor());
        assertEquals("A quote shows only after Done", Gravity.CENTER, quote.getGravity());

        view(R.id.iv_edit_text_done).performClick();
        assertEquals(View.GONE, view(R.id.rl_text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_edit).getVisibility());
        assertEquals("Be kind", quote.getText().toString());
        assertTrue(monospaced(quote));
        assertTrue(quote.getTypeface().isBold());
        assertEquals(50 * density, quote.getTextSize(), 0.01);
        // The mask keeps only the horizontal bits, including START and END, so any vertical
        // gravity in the layout does not matter.
        assertEquals(Gravity.END, quote.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(colors[2], quote.getCurrentTextColor());
    }

    @Test
    public void editCancelDiscardsTheEditAlignmentCycles() {
        EditText edit = edit();
        TextView quote = view(R.id.tv);
        // Shown text before editing, which cancel must restore in both the editor and the quote.
        String shown = quote.getText().toString();
        edit.setText("Draft");
        view(R.id.iv_edit_text_bold).performClick();
        touch(view(R.id.boxed_vertical), 5, 0);
        tap(view(R.id.rv_edit_text_color), 4);
        // centre, then right, left, centre again, right
        int[] expected = {Gravity.END, Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END};
        for (int gravity : expected) {
            view(R.id.iv_edit_text_align).performClick();
            assertEquals(gravity, edit.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        }

        // Back is sent before the input method sees it, which is where the editor treats it as
        // cancel.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, view(R.id.rl_text).getVisibility());
        assertEquals(shown, edit.getText().toString());
        // A null typeface counts as not bold.
        assertFalse(edit.getTypeface() != null && edit.getTypeface().isBold());
        // The slider is reset to 15 along with the text size, not only the text.
        assertEquals(15, ((BoxedVertical) view(R.id.boxed_vertical)).getValue());
        assertEquals(15 * density, edit.getTextSize(), 0.01);
        assertEquals(quote.getCurrentTextColor(), edit.getCurrentTextColor());
        // Full gravity, not masked, must be back to CENTER.
        assertEquals(Gravity.CENTER, edit.getGravity());
        assertEquals(shown, quote.getText().toString());
        assertEquals(15 * density, quote.getTextSize(), 0.01);
    }

    @Test
    public void backgroundColourThenImageRatioSquaresLayout() throws Exception {
        maker = launch(MakeQuotesActivity.class, new Intent(app, MakeQuotesActivity.class));
        ImageView background = view(R.id.iv_bg_quotemaker);
        view(R.id.iv_quotemaer_bg).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_make).getVisibility());
        // A colour swatch sets the background view's background, not its image.
        tap(view(R.id.rv_bg_color), 3);
        assertEquals(colors[3], ((ColorDrawable) background.getBackground()).getColor());

        pickBackground();
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        // Picking an image clears the chosen colour to transparent, so only the image shows.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) background.getBackground()).getColor());

        View layout = view(R.id.rl_quotemaker);
        view(R.id.iv_quotemaer_ratio).performClick();
        // The ratio tool squares the layout; the new height applies only after a layout pass,
        // hence the wait.
        assertTrue(waitFor(() -> layout.getHeight() == layout.getWidth()));

        view(R.id.iv_quotemaer_ratio).performClick();
        // A second press restores the height to MATCH_PARENT, leaving the layout taller than wide
        // again.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
        assertTrue(waitFor(() -> layout.getHeight() > layout.getWidth()));
    }

    @Test
    public void saveAsksForStorageThenWritesIntoMyQuotes() throws Exception {
        maker = launch(MakeQuotesActivity.class, new Intent(app, MakeQuotesActivity.class));
        view(R.id.iv_quotemaer_bg).performClick();
        // A known background colour so the saved image's corner pixel can be checked.
        tap(view(R.id.rv_bg_color), 3);
        File folder = new File(Environment.getExternalStorageDirectory(), "Quotes/My Quotes");

        view(R.id.iv_edit_save).performClick();
        // The save asks for storage with request code 123, which the callback below must repeat.
        assertEquals(123, shadowOf(maker).getLastRequestedPermission().requestCode);
        // File.list returns null when the folder does not exist yet, so nothing was saved before
        // permission.
        assertNull(folder.list());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        maker.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Saving finishes asynchronously; the saved toast marks its end.
        assertTrue(waitFor(() -> app.getString(R.string.quote_saved).equals(ShadowToast.getTextOfLatestToast())));

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        View layout = view(R.id.rl_quotemaker);
        assertEquals(layout.getWidth(), image.getWidth());
        // The saved image is the layout at its exact pixel size.
        assertEquals(layout.getHeight(), image.getHeight());
        // Pixel 1, 1 sits in the background, away from any text.
        assertEquals(colors[3], image.getPixel(1, 1));
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // The default quote text colour is expected to be colors[0], so at least one pixel of it
        // shows the quote was drawn into the file.
        assertTrue("the quote is drawn", Arrays.stream(pixels).anyMatch(p -> p == colors[0]));
    }
}
