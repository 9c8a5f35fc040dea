/*
 * Robolectric tests of the My collection screen, reached through the main activity's navigation
 * drawer. Each test writes PNG images under the Quotes folder of external storage, or writes none,
 * and sets the storage permission. It then opens the collection with openCollection and reads a
 * tab's RecyclerView once tab sees an adapter on it. The first test follows a saved row through
 * opening, both share paths and deletion. The second queues AsyncTask work so the test decides
 * when a rescan runs, and the third checks the permission request and the empty state.
 */
package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytazo.fragments.CategoryFragment3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My collection, opened from the drawer: its my-quotes and saved tabs list the image files in the
 * app's folder on external storage; a row opens, shares and deletes its file.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Quotes folder under Robolectric's external storage directory: downloaded quotes sit directly
     * in it and the maker's quotes in its My Quotes subfolder, which is what the per-tab counts
     * below rely on.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Quotes");

    /** Opens My collection from the drawer of the main screen; null when it did not open. */
    private CategoryFragment3 openCollection(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer's menu item is passed straight to the activity's handler instead of tapping
        // the drawer, so no drawer animation is involved.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_myCollection));
        // The fragment transaction is only queued by the handler; without executing it now the tag
        // lookup below would find nothing even when the collection did open.
        main.getSupportFragmentManager().executePendingTransactions();
        // Looked up by the my_collection string as tag; null when no fragment was added, which is
        // what the no-permission test expects.
        return (CategoryFragment3) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.my_collection));
    }

    /** The page of a tab (0 my quotes, 1 saved) once its scan has been shown. */
    private View tab(CategoryFragment3 collection, int position) {
        // One-slot array so the lambda can hand the page it found back out of the wait.
        View[] page = new View[1];
        assertTrue(waitFor(() -> {
            List<Fragment> pages = collection.getChildFragmentManager().getFragments();
            // Pages are read from the child fragment manager by position; a page not created yet,
            // or created without a view, leaves the condition false.
            page[0] = pages.size() > position ? pages.get(position).getView() : null;
            // An attached adapter is the sign that the tab's scan has been shown, so callers may
            // read item counts straight away.
            return page[0] != null && ((RecyclerView) page[0].findViewById(R.id.recyclerView_myCollection)).getAdapter() != null;
        }));
        return page[0];
    }

    private static File image(File file) throws Exception {
        // Creates missing parents such as My Quotes; the file is always PNG data whatever its
        // extension, so made.jpg holds a PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Uri sharedStream(Intent chooser) {
        // Both actions are asserted so a share that skipped the chooser or used another action
        // fails here, not as a null Uri later.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void savedFilesListedByTabOpenShareAndDelete() throws Exception {
        // Granted before launching, since without it the drawer item does not open the collection
        // (see the last test).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One image in the quote maker's subfolder and one directly in the app folder.
        File made = image(new File(folder, "My Quotes/made.jpg"));
        File downloaded = image(new File(folder, "quote_5.jpg"));
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        CategoryFragment3 collection = openCollection(main);

        // my quotes lists the quote maker's folder only; saved lists the whole app folder
        RecyclerView mine = tab(collection, 0).findViewById(R.id.recyclerView_myCollection);
        assertEquals(1, mine.getAdapter().getItemCount());
        RecyclerView saved = tab(collection, 1).findViewById(R.id.recyclerView_myCollection);
        assertEquals(2, saved.getAdapter().getItemCount());
        // Waits for both rows to be laid out, so findViewHolderForAdapterPosition(0) below has a
        // holder to return.
        assertTrue(waitFor(() -> saved.getChildCount() == 2));

        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my).performClick();
        Intent detail = nextStarted(main);
        assertEquals(MyCollectionDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("pos", -1));
        ArrayList<String> paths = (ArrayList<String>) detail.getSerializableExtra("array");
        assertEquals(2, paths.size());
        String first = paths.get(0);
        // The test does not fix the listing order, so row 0 may be either file and later checks
        // branch on which one it was.
        assertTrue(first.equals(made.getPath()) || first.equals(downloaded.getPath()));
        // Expected FileProvider path: with the storage directory S and first =
        // S/Quotes/quote_5.jpg, the substring drops S and the slash, giving
        // /external/Quotes/quote_5.jpg.
        String expected = "/external/" + first.substring(Environment.getExternalStorageDirectory().getPath().length() + 1);

        // the system hands the started activity a copy of the extras
        Parcel parcel = Parcel.obtain();
        detail.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MyCollectionDetail shown = launch(MyCollectionDetail.class, Intent.CREATOR.createFromParcel(parcel));
        shown.findViewById(R.id.button_my_collection_share).performClick();
        assertEquals(expected, sharedStream(nextStarted(shown)).getPath());

        // Share from the row itself must offer the same Uri as the detail screen did.
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_share).performClick();
        assertEquals(expected, sharedStream(nextStarted(main)).getPath());

        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_delete).performClick();
        // The delete icon only asks first; nothing is removed until the positive button is
        // pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_delete), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> saved.getChildCount() == 1));
        assertFalse(new File(first).exists());
        assertEquals(1, saved.getAdapter().getItemCount());
        // Only the clicked file is removed: whichever of the two was row 0 is gone and the other
        // still exists.
        assertTrue(first.equals(made.getPath()) ? downloaded.exists() : made.exists());
    }

    @Test
    public void aRescanReachesTheGridOnTheMainThreadAndNoneAfterLeaving() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image(new File(folder, "My Quotes/first.png"));
        // A controller in place of the base launch so the test can drive pause, resume and destroy
        // itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        RecyclerView mine = tab(openCollection(main.get()), 0).findViewById(R.id.recyclerView_myCollection);
        assertEquals(1, mine.getAdapter().getItemCount());

        // background work from here on runs when the test runs it, on this thread
        List<Runnable> background = new ArrayList<>();
        // From here every AsyncTask is queued in background instead of running, so the test runs
        // each scan when it chooses.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        image(new File(folder, "My Quotes/second.png"));
        // Pausing and resuming is what starts a rescan; the new file second.png is written just
        // before so that scan finds two files.
        main.pause().resume();
        background.forEach(Runnable::run);
        // the grid's list is left alone until the main thread takes the scan
        assertEquals(1, mine.getAdapter().getItemCount());
        assertTrue(waitFor(() -> mine.getAdapter().getItemCount() == 2));

        // Drops the already-run scan so only the one queued by the next resume runs below.
        background.clear();
        main.pause().resume();
        // The activity is destroyed before its queued scan runs; there is no assertion after this,
        // so the test fails only if running that scan or idling its result delivery throws.
        main.pause().stop().destroy();
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collectionNeedsStoragePermissionAndShowsEmptyMessage() {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Without the permission the drawer item asks for it and opens nothing.
        assertNull(openCollection(main));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No images are written in this test, so the my-quotes tab must show its empty message in
        // place of the grid.
        View mine = tab(openCollection(main), 0);
        assertEquals(View.GONE, mine.findViewById(R.id.recyclerView_myCollection).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_mycoll_empty).getVisibility());
    }
}
