/*
 * Robolectric tests that drive the upload screen through its image and text submit paths and check
 * each result on the test server held in server. openUploads launches the screen and returns it
 * only after both category spinners have adapters, so every click below runs against loaded
 * categories. loginAsked and assertSuccessShown check the hand-off to login and the closing
 * dialog. The image test logs in through the real login screen, then goes through the empty-image
 * toast, the storage permission and the picker. The text test sets the logged-in state straight in
 * AppConfig and tries blank text, a refused user and a good upload. Both expect the service list
 * to reach 19 entries after one upload.
 */
package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytazo.items.UserInfo;
import com.sytazo.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading an image quote and a text quote from the upload screen: the login it needs, the
 * message for empty input, and the upload landing on the service.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTestBase {

    /**
     * The application context used to build intents, read string resources for toast text and
     * grant permissions through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The upload screen, once its pages have loaded the categories. */
    private UploadQuotes openUploads() {
        UploadQuotes activity = launch(UploadQuotes.class, new Intent(app, UploadQuotes.class));
        Spinner wall = activity.findViewById(R.id.spinner_upload_wallcat);
        Spinner text = activity.findViewById(R.id.spinner_upload_textcat);
        // waitFor polls until the condition holds. The spinners get adapters only once the
        // categories arrive, so a false result fails the test here rather than later on a click.
        assertTrue(waitFor(() -> wall.getAdapter() != null && text.getAdapter() != null));
        // The image spinner must hold exactly six entries before the screen is handed back.
        assertEquals(6, wall.getAdapter().getCount());
        return activity;
    }

    /** Checks that the screen sent the user to the login screen, which comes back here. */
    private static Intent loginAsked(Activity activity) {
        Intent login = nextStarted(activity);
        // The login intent must name LoginActivity and carry from=app. The image test launches
        // this same intent, so the login screen finishes back onto this upload activity.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));
        return login;
    }

    private static void assertSuccessShown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your quote has been uploaded.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void uploadImageAfterLoginLandsOnService() throws Exception {
        UploadQuotes activity = openUploads();
        // With nobody logged in, the first submit must ask for login instead of uploading.
        activity.findViewById(R.id.button_upload_wall_submit).performClick();

        LoginActivity login = launch(LoginActivity.class, loginAsked(activity));
        ((EditText) login.findViewById(R.id.et_login_email)).setText("demo@quotes-service.example");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("demo1234");
        login.findViewById(R.id.button_login).performClick();
        // The login screen finishing itself is the sign that the login went through.
        assertTrue(waitFor(login::isFinishing));

        activity.findViewById(R.id.button_upload_wall_submit).performClick();
        // A submit without a picked image now gives the select_wallpaper toast. This shows the
        // login took effect and that the image check comes after it.
        assertEquals(app.getString(R.string.select_wallpaper), ShadowToast.getTextOfLatestToast());

        // Storage permission is granted before browse, so the click goes on to start the picker.
        // The picker is a chooser whose wrapped intent is ACTION_GET_CONTENT.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.button_upload_wall_browse).performClick();
        Intent picker = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The returned file is the one whose bytes are compared with the uploaded image below.
        File png = deliverPng(activity, picker);

        activity.findViewById(R.id.button_upload_wall_submit).performClick();
        // Index 0 of the service list is taken as the new upload once the list has grown to 19.
        assertTrue(waitFor(() -> server.quotes("image", "").length() == 19));
        JSONObject uploaded = server.quotes("image", "").getJSONObject(0);
        assertEquals("1", uploaded.getString("cat_id")); // the first category, preselected
        // The stored image URL is fetched and must match the picked PNG byte for byte.
        try (InputStream in = new URL(uploaded.getString("quote_image_b")).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertSuccessShown();
        ImageView preview = activity.findViewById(R.id.iv_upload_wall_submit);
        // After success the preview goes back to the placeholder drawable, so the next upload
        // starts from an empty pick.
        assertEquals(R.drawable.placeholder_upload, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void uploadTextNeedsLoginAndTextRefusalKeepsText() throws Exception {
        UploadQuotes activity = openUploads();
        EditText input = activity.findViewById(R.id.editText_upload_text);
        activity.findViewById(R.id.button_upload_text_submit).performClick();
        // A text submit while logged out must also ask for login.
        loginAsked(activity);

        // logged in as the login screen leaves it
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@quotes-service.example", "");
        AppConfig.isLogged = true;
        // Whitespace-only input counts as empty and gives the please_enter_quote toast instead of
        // an upload.
        input.setText("   ");
        activity.findViewById(R.id.button_upload_text_submit).performClick();
        assertEquals(app.getString(R.string.please_enter_quote), ShadowToast.getTextOfLatestToast());

        Spinner categories = activity.findViewById(R.id.spinner_upload_textcat);
        // Position 5 is the sixth category, whose cat_id is "6" as checked at the end.
        categories.setSelection(5);
        input.setText("Kindness is free.");
        // User id 99 makes the service refuse the upload. The check below shows the typed text
        // stays, so the user can retry.
        AppConfig.currentUser = new UserInfo("99", "Gone", "gone@quotes-service.example", "");
        activity.findViewById(R.id.button_upload_text_submit).performClick();
        assertTrue(waitFor(() -> "Please log in to upload quotes.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Kindness is free.", input.getText().toString());

        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@quotes-service.example", "");
        activity.findViewById(R.id.button_upload_text_submit).performClick();
        // The input clearing is the success signal. The list then has 19 text quotes, with the new
        // one first.
        assertTrue(waitFor(() -> input.getText().length() == 0));
        JSONArray quotes = server.quotes("text", "");
        assertEquals(19, quotes.length());
        assertEquals("Kindness is free.", quotes.getJSONObject(0).getString("quote"));
        assertEquals("6", quotes.getJSONObject(0).getString("cat_id")); // Wisdom, as chosen
        assertSuccessShown();
    }
}
