/*
 * Follows the app through its startup in Robolectric against a QuotesServer started here, not
 * extending AppTestBase, so it sets the server URL and Picasso's provider itself. From
 * SplashActivity it builds each activity the current one starts, up to five hops, running the main
 * looper in 100 ms steps while waiting. It then prints the visible texts of the last screen, draws
 * its decor view into a bitmap and writes it as a PNG. It asserts nothing and fails only on an
 * exception.
 */
package com.sytazo.anzorizketab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sytazo.server.QuotesServer;
import com.sytazo.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric against the stand-in web service, from SplashActivity
 * through the screens the startup opens, then prints the screen reached and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        QuotesServer server = new QuotesServer();
        server.start();
        // Set before any activity is built so all requests reach this server.
        AppConfig.SERVER_URL = server.url();
        // Picasso takes its context from this provider, which Robolectric does not create by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("started " + activity.getClass().getSimpleName() + " against " + server.url());
            for (int hop = 0; hop < 5; hop++) {
                Intent next = null;
                // Up to 100 rounds of 100 ms looper time and a 20 ms real sleep, so real threads
                // can post back: about 10 simulated seconds and 2 real seconds per hop.
                for (int i = 0; i < 100 && next == null; i++) {
                    shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next == null) {
                    // No new activity started within the rounds, so the current one is the screen
                    // reached.
                    break;
                }
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("opened " + type.getSimpleName());
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("screen reached: " + activity.getClass().getSimpleName());
            System.out.println("visible texts:" + texts);
            // createBitmap rejects a zero size, so an unlaid-out root still gets a 1 by 1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Relative to the working directory; FileOutputStream fails if target does not exist.
            File shot = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so their non-empty text is collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
