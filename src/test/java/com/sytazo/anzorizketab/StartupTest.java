/*
 * Tests where SplashActivity sends the user, driven by LoginPrefs set before launch and by the
 * server in the base class's server field. The refusal test replaces that server twice through
 * restart, which also updates AppConfig.SERVER_URL so the next splash calls the new one.
 * nextDialog waits for a dialog other than the one before, since ShadowDialog keeps returning the
 * last dialog shown.
 */
package com.sytazo.anzorizketab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sytazo.items.UserInfo;
import com.sytazo.server.QuotesServer;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.LoginPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where SplashActivity sends the user: login on the first launch, main (logged in or not) later,
 * error dialogs when the service refuses the app or can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

    @Test
    public void firstLaunchLoadsAppDetailsAndOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login is started with an empty from extra, not without one.
        assertEquals("", next.getStringExtra("from"));
        assertEquals("Quotes Diary", AppConfig.appDetails.getAppName());
        // The first launch clears the first-open flag, which the next test sets by hand instead.
        assertFalse(new LoginPrefs(splash).isFirstOpen());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchLogsInOnlyWithAutoLogin() {
        LoginPrefs prefs = new LoginPrefs(RuntimeEnvironment.getApplication());
        prefs.setFirstOpen(false);
        // Saved details without the logged-in flag, so the splash must not log in.
        prefs.setLoginDetails(new UserInfo("", "", "demo@quotes-service.example", ""), true, "demo1234");
        // Remembered but logged out: no login, the main screen after the splash delay.
        Intent next = nextStarted(launch(SplashActivity.class, new Intent()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppConfig.isLogged);
        assertNull(AppConfig.currentUser);

        // With the flag set the splash logs in with the saved details, and the user comes back
        // from the server.
        prefs.setLoggedIn(true);
        next = nextStarted(launch(SplashActivity.class, new Intent()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppConfig.isLogged);
        assertEquals("1", AppConfig.currentUser.getId());
        assertEquals("Demo User", AppConfig.currentUser.getName());
        assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAppAndUnreachableServerShowErrorDialogs() throws Exception {
        // The base server is stopped so the splash can be pointed at one seeded differently.
        server.stop();
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/quotes-seed.json")), StandardCharsets.UTF_8);
        // The package name in the seed is swapped so the service does not know this app.
        Files.write(seed.toPath(), json.replace("\"com.sytazo.anzorizketab\"", "\"com.example.other\"").getBytes(StandardCharsets.UTF_8));
        restart(new QuotesServer(seed));
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // null as previous accepts any dialog shown.
        AlertDialog refused = nextDialog(null);
        assertEquals("Unauthorised access", text(refused, R.id.alertTitle));
        assertEquals("Unauthorised access: this app is not registered with the service.", text(refused, android.R.id.message));
        // The refusal offers no second button, and nothing is started after it.
        assertEquals(View.GONE, refused.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With no server running the next splash cannot reach the service at all.
        server.stop();
        splash = launch(SplashActivity.class, new Intent());
        // The earlier dialog is passed so the one just shown is not mistaken for the new one.
        AlertDialog failed = nextDialog(refused);
        assertEquals("Server error. Please try again later.", text(failed, R.id.alertTitle));
        // A working server is started before pressing, so going on from the dialog reaches login
        // as a first launch does.
        restart(new QuotesServer());
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    private void restart(QuotesServer next) throws Exception {
        server = next;
        server.start();
        // Without updating the URL the splash would still call the stopped server's address.
        AppConfig.SERVER_URL = server.url();
    }

    private static AlertDialog nextDialog(Dialog previous) {
        // A dialog equal to previous or no dialog keeps the condition false.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
