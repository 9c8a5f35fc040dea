/*
 * Checks MainActivity's navigation drawer by calling onNavigationItemSelected directly and idling
 * the main looper. Each test then inspects the action bar title, fragments found by tag, started
 * intents and dialogs. logIn sets AppConfig's user without any request, and tests that need the
 * logged-in menu call it before launching MainActivity. Other tests cover the loading dialog
 * closing on destroy, and the profile and about screens filling from server data. The logout test
 * checks that both AppConfig and the saved auto-login are cleared.
 */
package com.sytazo.anzorizketab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sytazo.items.UserInfo;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.LoginPrefs;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's drawer: its entries open their screens, back returns home and asks before
 * leaving; profile, settings/about and logout. Its loading dialog goes with it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {

    private static final String EMAIL = "demo@quotes-service.example";

    public DrawerTest() {
        // Passing true makes AppTestBase grant storage before each test, so MainActivity finds the
        // permission it asks for already granted.
        super(true);
    }

    @Test
    public void drawerEntriesOpenScreensAndBackReturnsHome() {
        MainActivity main = launch(MainActivity.class, new Intent());
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // Entries and titles pair up by index. Each title is also the tag of the fragment that
        // entry shows.
        int[] ids = {R.id.nav_category, R.id.nav_latest, R.id.nav_topLiked, R.id.nav_fav, R.id.nav_myCollection};
        String[] titles = {"Categories", "Latest", "Top Liked", "Favourites", "My Collection"};
        for (int i = 0; i < ids.length; i++) {
            select(main, ids[i]);
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(titles[i]).isVisible());
            // The message names the entry whose switch left Home visible.
            assertFalse(titles[i], main.getSupportFragmentManager().findFragmentByTag("Home").isVisible());
        }
        // Back from a drawer fragment returns to Home instead of leaving. Idling runs the pending
        // fragment transaction before the checks.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Home").isVisible());

        // These two entries start activities rather than swapping fragments.
        int[] screens = {R.id.nav_uploads, R.id.nav_quotemaker};
        Class<?>[] types = {UploadQuotes.class, MakeQuotesActivity.class};
        for (int i = 0; i < screens.length; i++) {
            select(main, screens[i]);
            assertEquals(types[i].getName(), nextStarted(main).getComponent().getClassName());
        }

        // On Home, back asks for confirmation with an AlertDialog, and its positive button
        // finishes the activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", text(exit, R.id.alertTitle));
        assertEquals("Are you sure you want to exit?", text(exit, android.R.id.message));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingWhileTheAppDetailsLoadClosesTheLoadingDialog() {
        // the request never ends here
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The executor override means the app-details request never runs, so the loading dialog
        // stays up after create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Tearing the activity down must dismiss the dialog; a dialog left showing over a
        // destroyed activity leaks its window.
        main.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void profileShowsLoggedInUser() throws Exception {
        // The user must be set before launch, since the drawer's profile entry is checked as
        // visible right after start.
        logIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        assertTrue(item(main, R.id.nav_profile).isVisible());
        select(main, R.id.nav_profile);
        ProfileActivity profile = launch(ProfileActivity.class, nextStarted(main));
        JSONObject user = server.user(EMAIL);
        // The profile arrives asynchronously, so the test waits on the name before checking the
        // other fields.
        assertTrue(waitFor(() -> "Demo User".equals(text(profile, R.id.tv_profile_name))));
        assertEquals(EMAIL, text(profile, R.id.tv_profile_email));
        // The phone is compared with the server's stored record, since the test never sets it.
        assertEquals(user.getString("phone"), text(profile, R.id.tv_profile_phone));
    }

    @Test
    public void settingsOpenAboutWithAppDetails() {
        MainActivity main = launch(MainActivity.class, new Intent());
        select(main, R.id.nav_settings);
        SettingActivity settings = launch(SettingActivity.class, nextStarted(main));
        settings.findViewById(R.id.tv_setting_about).performClick();
        AcitivityAbout about = launch(AcitivityAbout.class, nextStarted(settings));
        // The about fields come from the server's app details; once the name is shown, the others
        // are checked directly.
        assertTrue(waitFor(() -> "Quotes Diary".equals(text(about, R.id.textView_about_appname))));
        assertEquals("support@quotes-service.example", text(about, R.id.textView_about_email));
        assertEquals("https://quotes-service.example", text(about, R.id.textView_about_site));
        assertEquals("Sytazo Studio", text(about, R.id.textView_about_company));
        assertEquals("+1 555 0100", text(about, R.id.textView_about_contact));
        assertEquals("1.0", text(about, R.id.textView_about_appversion));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_email).getVisibility());
    }

    @Test
    public void logoutFlipsMenuBackToLogin() {
        logIn();
        LoginPrefs prefs = new LoginPrefs(RuntimeEnvironment.getApplication());
        // Saving the details with remember me and the logged-in flag makes isAutoLogin true before
        // logout. It turning false below shows that logout cleared the flag.
        prefs.setLoginDetails(AppConfig.currentUser, true, "demo1234");
        prefs.setLoggedIn(true);
        MainActivity main = launch(MainActivity.class, new Intent());
        // The login entry's title follows the login state: "Logout" while logged in, "Login"
        // after.
        assertEquals("Logout", item(main, R.id.nav_login).getTitle());
        select(main, R.id.nav_login);
        assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.isLogged);
        assertNull(AppConfig.currentUser);
        assertFalse(prefs.isAutoLogin());
        assertEquals("Login", item(main, R.id.nav_login).getTitle());
        assertFalse(item(main, R.id.nav_profile).isVisible());

        // Logging in again from the drawer returns to the main screen.
        select(main, R.id.nav_login);
        Intent next = nextStarted(main);
        // The drawer's login opens the login screen with "from" set to "app".
        assertEquals("app", next.getStringExtra("from"));
        LoginActivity login = launch(LoginActivity.class, next);
        // No typing is needed: the fields come from the details saved above. Empty fields would be
        // refused, as AccountTest shows.
        login.findViewById(R.id.button_login).performClick();
        assertTrue(waitFor(login::isFinishing));
        assertTrue(AppConfig.isLogged);
        // With "from" as "app", a successful login finishes back to the caller and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static void logIn() {
        // This only sets the globals, with no request; AppTestBase resets them before each test.
        AppConfig.isLogged = true;
        AppConfig.currentUser = new UserInfo("1", "Demo User", EMAIL, "");
    }

    private static MenuItem item(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static void select(MainActivity main, int id) {
        main.onNavigationItemSelected(item(main, id));
        // Idling commits the fragment transaction or posted start, so the checks see its result.
        shadowOf(main.getMainLooper()).idle();
    }

    private static String text(Object parent, int id) {
        // Dialogs and activities share no findViewById supertype, so the parent is cast by its
        // runtime type.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
