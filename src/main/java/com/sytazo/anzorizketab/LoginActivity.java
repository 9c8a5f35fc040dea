/*
 * Signs a user in with email and password. The login button checks connectivity, validateInputs
 * marks bad fields, and performLogin posts a user_login request. Its callback records the user in
 * AppConfig and LoginPrefs before leaving the screen. The "from" extra decides the exit: "app"
 * just finishes back to the caller, and anything else, including no extra, opens MainActivity
 * through goToMain. Remembered credentials prefill both fields at the end of onCreate. Links lead
 * to registration and password reset, and skip goes to the main screen without signing in.
 */
package com.sytazo.anzorizketab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.sytazo.interfaces.LoginListener;
import com.sytazo.items.UserInfo;
import com.sytazo.network.LoginTask;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.LoginPrefs;
import com.sytazo.utils.UiHelper;

public class LoginActivity extends AppCompatActivity {
    Button loginButton, skipButton;
    EditText emailInput, passwordInput;
    LoginPrefs loginPrefs;
    ProgressDialog progressDialog;
    LinearLayout checkboxLayout;
    SmoothCheckBox rememberCheckBox;
    UiHelper uiHelper;
    TextView forgotPasswordLink, signupLink;
    private String origin = "";

    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    private boolean isNotEmpty(String password) {
        return password.length() > 0;
    }

    /**
     * Every check runs even after one fails, so several fields can show errors at once. Focus goes
     * to the last failing field checked, and email is checked after password. So an empty password
     * with the email "abc" ends with focus on the email field. The trailing-space test only fires
     * on a non-empty password; for example, "secret " gets the trailing-space error.
     */
    private void validateInputs() {
        EditText focusView = null;
        this.emailInput.setError(null);
        this.passwordInput.setError(null);
        String email = this.emailInput.getText().toString();
        String password = this.passwordInput.getText().toString();
        boolean hasError = false;
        if (!isNotEmpty(password)) {
            this.passwordInput.setError(getString(R.string.error_password_sort));
            focusView = this.passwordInput;
            hasError = true;
        }
        if (this.passwordInput.getText().toString().endsWith(" ")) {
            this.passwordInput.setError(getString(R.string.pass_end_space));
            focusView = this.passwordInput;
            hasError = true;
        }
        if (TextUtils.isEmpty(email)) {
            this.emailInput.setError(getString(R.string.cannot_empty));
            focusView = this.emailInput;
            hasError = true;
        } else if (!isValidEmail(email)) {
            this.emailInput.setError(getString(R.string.error_invalid_email));
            focusView = this.emailInput;
            hasError = true;
        }
        if (!hasError) {
            performLogin();
        } else {
            // focusView is non-null here, because every branch that sets hasError also sets it.
            focusView.requestFocus();
        }
    }

    /**
     * The email is sent as typed, untrimmed, with the password in the next argument slot.
     */
    private void performLogin() {
        new LoginTask(new LoginListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String resultCode, String resultId, String resultMsg, String userId, String userName) {
                progressDialog.dismiss();
                // A resultCode of "1" with resultId "1" is a successful login. A resultId of "-1"
                // shows the unauthorized-access dialog, and any other resultId shows the server's
                // message as a toast. Only a resultCode other than "1" reaches the generic server
                // error below.
                if (resultCode.equals("1")) {
                    if (resultId.equals("1")) {
                        // The stored user is built from the server's id and name, the email
                        // field's current text, and an empty fourth value.
                        AppConfig.currentUser = new UserInfo(userId, userName, emailInput.getText().toString(), "");
                        // With remember-me on, the user and the typed password are saved so
                        // onCreate can prefill them next time. With it off, only the remember flag
                        // is cleared. The logged-in flag is set in both cases.
                        if (rememberCheckBox.isChecked()) {
                            loginPrefs.setLoginDetails(AppConfig.currentUser, true, passwordInput.getText().toString());
                        } else {
                            loginPrefs.setRememberMe(false);
                        }
                        loginPrefs.setLoggedIn(true);
                        AppConfig.isLogged = true;
                        uiHelper.showToast(getString(R.string.login_success));
                        // Writing "app".equals(origin) also covers a missing extra, where origin
                        // is null, and sends that case to the main screen.
                        if ("app".equals(origin)) {
                            finish();
                            return;
                        } else {
                            goToMain();
                            return;
                        }
                    } else if (resultId.equals("-1")) {
                        uiHelper.showErrorDialog(getString(R.string.error_unauth_access), resultMsg);
                        return;
                    } else {
                        uiHelper.showToast(resultMsg);
                        return;
                    }
                }
                Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }
        }, this.uiHelper.getApiRequest("user_login", 0, "", "", "", "", "", "", this.emailInput.getText().toString(), this.passwordInput.getText().toString(), "", "", "", "", null)).execute();
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity in the task and closes
        // the activities above it, instead of stacking a new one. Finishing here keeps back from
        // returning to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        // getStringExtra returns null when the caller passed no "from" extra, which replaces the
        // empty default.
        this.origin = getIntent().getStringExtra("from");
        this.loginPrefs = new LoginPrefs(this);
        this.uiHelper = new UiHelper(this);
        this.uiHelper.applyWindowSettings(getWindow());
        this.uiHelper.applyWindowTheme(getWindow());
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.loading));
        this.progressDialog.setCancelable(false);
        this.checkboxLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        this.rememberCheckBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);
        this.emailInput = (EditText) findViewById(R.id.et_login_email);
        this.passwordInput = (EditText) findViewById(R.id.et_login_password);
        this.loginButton = (Button) findViewById(R.id.button_login);
        this.skipButton = (Button) findViewById(R.id.button_skip);
        this.signupLink = (TextView) findViewById(R.id.tv_login_signup);
        this.forgotPasswordLink = (TextView) findViewById(R.id.tv_forgotpass);
        TextView titleText = (TextView) findViewById(R.id.tv);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        this.forgotPasswordLink.setTypeface(this.forgotPasswordLink.getTypeface(), Typeface.BOLD);
        this.signupLink.setTypeface(this.signupLink.getTypeface(), Typeface.BOLD);
        this.loginButton.setTypeface(this.loginButton.getTypeface(), Typeface.BOLD);
        this.skipButton.setTypeface(this.skipButton.getTypeface(), Typeface.BOLD);
        // Tapping anywhere in the checkbox row toggles the box, so the row's label is also a tap
        // target.
        this.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMain();
            }
        });
        this.signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        this.forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and the request run only with a network. Offline, the tap only shows
                // a toast and leaves the fields untouched.
                if (uiHelper.isNetworkAvailable()) {
                    validateInputs();
                } else {
                    uiHelper.showToast(getString(R.string.err_internet_not_conn));
                }
            }
        });
        // Prefill happens last, after all listeners are set, and only when remember-me was saved
        // as on.
        if (this.loginPrefs.isRememberMe()) {
            this.emailInput.setText(this.loginPrefs.getEmail());
            this.passwordInput.setText(this.loginPrefs.getPassword());
        }
    }
}
