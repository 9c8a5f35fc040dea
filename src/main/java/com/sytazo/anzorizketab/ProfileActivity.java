/*
 * Fetches the signed-in user's profile from the server when the screen opens, then fills the name,
 * email and phone fields from the shared current-user object once the call reports success.
 * loadProfile wraps the request in a task whose listener shows a blocking progress dialog on
 * start. On end the listener dismisses the dialog and picks one of three outcomes. Without a
 * network the request is never sent and only a toast appears.
 */
package com.sytazo.anzorizketab;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.network.ProfileTask;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.UiHelper;

/**
 * The logged-in user's profile: ProfileTask loads it into AppConfig.currentUser, whose name, email
 * and phone are then shown.
 */
public class ProfileActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView nameText, emailText, phoneText;
    ProgressDialog progressDialog;
    UiHelper uiHelper;

    private void loadProfile() {
        // The request carries the current user's id, and onEnd dismisses the dialog before any
        // branch, so it closes on every outcome.
        new ProfileTask(new LikeResultListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String resultCode, String resultId, String resultMsg) {
                progressDialog.dismiss();
                // Both codes must be "1" for the fields to fill. A "-1" id gives the access-error
                // dialog with the server message even when the code is not "1", and anything else
                // falls back to the generic server-error toast.
                if (resultCode.equals("1") && resultId.equals("1")) {
                    nameText.setText(AppConfig.currentUser.getName());
                    emailText.setText(AppConfig.currentUser.getEmail());
                    phoneText.setText(AppConfig.currentUser.getPhone());
                } else if (resultId.equals("-1")) {
                    uiHelper.showErrorDialog(getString(R.string.error_unauth_access), resultMsg);
                } else {
                    uiHelper.showToast(getString(R.string.err_server));
                }
            }
        }, uiHelper.getApiRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getString(R.string.profile_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancellable, so the user cannot dismiss it while the request runs; only onEnd closes
        // it.
        progressDialog.setCancelable(false);
        nameText = findViewById(R.id.tv_profile_name);
        emailText = findViewById(R.id.tv_profile_email);
        phoneText = findViewById(R.id.tv_profile_phone);
        if (uiHelper.isNetworkAvailable()) {
            loadProfile();
        } else {
            uiHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
