/*
 * Drives the login, register and forgot-password screens through their views against the server
 * AppTestBase starts for each test. The tests check toasts, field errors, started intents,
 * AppConfig's login state and LoginPrefs. Each test types into EditTexts and clicks buttons. It
 * then waits with waitFor for the asynchronous answer, which shows as a toast. The last test first
 * points SERVER_URL at an unserved path and then stops the server, checking that the login,
 * forgot-password, register and profile screens each fall back to the same server-error toast.
 */
package com.sytazo.anzorizketab;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sytazo.items.UserInfo;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.LoginPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens: login, register and forgot password, from the login screen, against the
 * stand-in service; and what they show when the service's answer is missing or broken.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    private static final String EMAIL = "demo@quotes-service.example";
    /**
     * The assertions compare toast text exactly, so this must match the message the screens show
     * when an answer can't be used.
     */
    private static final String SERVER_ERROR = "Server error. Please try again later.";

    @Test
    public void loginWithRememberMeOpensMainAndKeepsCredentials() {
        LoginActivity login = login();
        type(login, R.id.et_login_email, EMAIL);
        type(login, R.id.et_login_password, "demo1234");
        // Remember me defaults to false in LoginPrefs. isAutoLogin below can only be true if this
        // click stored it as on.
        login.findViewById(R.id.ll_checkbox).performClick();
        login.findViewById(R.id.button_login).performClick();
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.isLogged);
        assertEquals("1", AppConfig.currentUser.getId());
        assertEquals("Demo User", AppConfig.currentUser.getName());
        LoginPrefs prefs = new LoginPrefs(login);
        // isAutoLogin ANDs the logged-in flag with remember me, so true shows the login saved
        // both.
        assertTrue(prefs.isAutoLogin());
        assertEquals("demo1234", prefs.getPassword());
        // A freshly launched login screen shows the saved email, so the screen reads it back from
        // LoginPrefs on start.
        assertEquals(EMAIL, ((EditText) login().findViewById(R.id.et_login_email)).getText().toString());
    }

    @Test
    public void loginRefusesBadInputAndWrongPasswordThenSkips() {
        LoginActivity login = login();
        login.findViewById(R.id.button_login).performClick();
        // With both fields empty, only the email's error is checked.
        assertEquals("This field cannot be empty.", error(login, R.id.et_login_email));
        type(login, R.id.et_login_email, "demo at example");
        // The trailing space trips the password rule. Both errors are asserted after one click, so
        // each field is checked even when the other is bad.
        type(login, R.id.et_login_password, "demo1234 ");
        login.findViewById(R.id.button_login).performClick();
        assertEquals("This email address is not valid.", error(login, R.id.et_login_email));
        assertEquals("The password must not end with a space.", error(login, R.id.et_login_password));
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.et_login_email, EMAIL);
        type(login, R.id.et_login_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        // The refusal comes from the server asynchronously. waitFor idles the looper in 50 ms
        // steps, up to 200 times (about ten seconds).
        assertTrue(waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AppConfig.isLogged);
        // A failed login starts no activity and leaves AppConfig logged out.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Skip reaches the main screen without logging in.
        login.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(AppConfig.isLogged);
    }

    @Test
    public void registerFromLoginScreen() throws Exception {
        LoginActivity login = login();
        login.findViewById(R.id.tv_login_signup).performClick();
        // Launching from the started intent carries over whatever extras the login screen put in
        // it.
        RegisterActivity register = launch(RegisterActivity.class, nextStarted(login));
        type(register, R.id.et_register_name, "Ann Reader");
        type(register, R.id.et_register_email, EMAIL);
        type(register, R.id.et_register_password, "secret1");
        type(register, R.id.et_register_phone, "5550199");
        register.findViewById(R.id.button_register).performClick();
        // The email already exists on the server, so the first attempt is refused and the screen
        // stays open.
        assertTrue(waitFor(() -> "This email is already registered.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(register.isFinishing());

        // Only the email changes; the other fields keep what was typed above.
        type(register, R.id.et_register_email, "ann@example.org");
        register.findViewById(R.id.button_register).performClick();
        assertTrue(waitFor(() -> "Registration successful.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(register.isFinishing());
        // Reading the server's stored record shows that the form sent name, password and phone as
        // typed.
        JSONObject user = server.user("ann@example.org");
        assertEquals("Ann Reader", user.getString("name"));
        assertEquals("secret1", user.getString("password"));
        assertEquals("5550199", user.getString("phone"));
    }

    @Test
    public void forgotPasswordFromLoginScreen() {
        LoginActivity login = login();
        login.findViewById(R.id.tv_forgotpass).performClick();
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, nextStarted(login));
        type(forgot, R.id.et_forgot_email, "nobody@example.org");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // An unknown email is refused; the known one below succeeds.
        assertTrue(waitFor(() -> "Email address not found.".equals(ShadowToast.getTextOfLatestToast())));
        type(forgot, R.id.et_forgot_email, EMAIL);
        forgot.findViewById(R.id.button_forgot_send).performClick();
        assertTrue(waitFor(() -> "Your password has been sent to your email.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void brokenOrMissingAnswersShowServerError() {
        // A path the service doesn't serve answers plain text, which no task can parse.
        AppConfig.SERVER_URL = server.url() + "nothing/";
        LoginActivity login = login();
        type(login, R.id.et_login_email, EMAIL);
        type(login, R.id.et_login_password, "demo1234");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AppConfig.isLogged);

        // Clearing toasts keeps an earlier server-error toast from satisfying the next waitFor at
        // once.
        ShadowToast.reset();
        // Launched directly with an empty intent, not through the login screen.
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.et_forgot_email, EMAIL);
        forgot.findViewById(R.id.button_forgot_send).performClick();
        assertTrue(waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast())));

        // No service at all: the answer is empty.
        server.stop();
        ShadowToast.reset();
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        type(register, R.id.et_register_name, "Ann Reader");
        type(register, R.id.et_register_email, "ann@example.org");
        type(register, R.id.et_register_password, "secret1");
        type(register, R.id.et_register_phone, "5550199");
        register.findViewById(R.id.button_register).performClick();
        assertTrue(waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast())));
        // A failed registration leaves the screen open so the user can retry.
        assertFalse(register.isFinishing());

        ShadowToast.reset();
        AppConfig.isLogged = true;
        // Setting AppConfig directly gives the profile screen a user without a login request. Its
        // load on start then fails against the stopped server.
        AppConfig.currentUser = new UserInfo("1", "Demo User", EMAIL, "");
        launch(ProfileActivity.class, new Intent());
        assertTrue(waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static LoginActivity login() {
        // With "from" empty, a successful login or skip starts MainActivity. DrawerTest shows that
        // "app" instead returns to the caller.
        return launch(LoginActivity.class, new Intent().putExtra("from", ""));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        // getError is null when no error is set, so the helper returns null and the result
        // compares cleanly with expected strings.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
