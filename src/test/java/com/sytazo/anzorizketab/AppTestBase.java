package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.sytazo.server.QuotesServer;
import com.sytazo.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own stand-in web service on 127.0.0.1, with the app's global state
 * as a fresh start leaves it.
 */
public abstract class AppTestBase {

    protected QuotesServer server;
    private final boolean storageGranted;

    protected AppTestBase() {
        this(false);
    }

    /** storageGranted: the device has allowed storage before each test, as MainActivity asks. */
    protected AppTestBase(boolean storageGranted) {
        this.storageGranted = storageGranted;
    }

    @Before
    public void startServer() throws Exception {
        server = new QuotesServer();
        server.start();
        // Set before any activity starts, so every request in the test goes to this test's server.
        AppConfig.SERVER_URL = server.url();
        // The host starts the app's content providers; Picasso's gives it its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider keeps the storage folders it found first, which Robolectric renews each test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // These statics survive from test to test in the same process, so each test resets them to
        // a fresh start's values.
        AppConfig.isLogged = false;
        AppConfig.currentUser = null;
        AppConfig.appDetails = null;
        AppConfig.pushCid = "0";
        // Only the constructor's flag grants storage; otherwise it stays denied.
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds or ten seconds pass. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms looper time give ten seconds; the sleep lets the server and
        // background threads answer in real time.
        for (int i = 0; i < 200; i++) {
            // Advances the paused main looper's clock and runs what is due, such as onPostExecute
            // and toasts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Waits for the activity to start another one and returns that intent, or null. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the first one found is kept in the array
        // the lambda can write to.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Answers the image picker the activity started with a 30x20 red PNG, and returns that file. */
    protected static File deliverPng(Activity activity, Intent picker) throws IOException {
        File png = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries a file Uri, the kind a picker may return.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return png;
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
