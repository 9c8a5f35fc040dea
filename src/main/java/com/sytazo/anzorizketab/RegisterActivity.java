/*
 * Collects name, email, password and phone, checks them locally and sends them to the server to
 * create an account. A click first checks the network, then runs validateInputs, and only when
 * both pass does register send the request, reading the fields at send time. The request fills its
 * slots with the four form values, page 0, empty strings and null. The listener brackets the call
 * with a blocking progress dialog and closes the screen only on full success.
 */
package com.sytazo.anzorizketab;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.network.DiaryMessageTask;
import com.sytazo.utils.UiHelper;

/**
 * Signs a new user up with name, email, password and phone; on success it shows the server's
 * message and returns to the login screen.
 */
public class RegisterActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText nameInput, emailInput, passwordInput, phoneInput;
    Button registerButton;
    ProgressDialog progressDialog;
    UiHelper uiHelper;

    /**
     * Marks the first empty field (and an email without "@", as the login screen does) and returns
     * false, or returns true when all are filled.
     */
    private boolean validateInputs() {
        // Fields are checked in this order and the first empty one wins, so with name and phone
        // both blank only name is marked. Trimming makes a field of only spaces count as empty.
        EditText[] inputs = {nameInput, emailInput, passwordInput, phoneInput};
        for (EditText input : inputs) {
            if (input.getText().toString().trim().isEmpty()) {
                input.setError(getString(R.string.cannot_empty));
                input.requestFocus();
                return false;
            }
        }
        String email = emailInput.getText().toString();
        if (!email.contains("@") || email.contains(" ")) {
            emailInput.setError(getString(R.string.error_invalid_email));
            emailInput.requestFocus();
            return false;
        }
        return true;
    }

    private void register() {
        new DiaryMessageTask(new LikeResultListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String resultCode, String resultId, String resultMsg) {
                progressDialog.dismiss();
                // Only code "1" with id "1" closes the screen, after showing the server's message.
                // Any other id except "-1" shows that message but keeps the form so the user can
                // correct it, and "-1" gets the access-error dialog.
                if (resultCode.equals("1")) {
                    if (resultId.equals("1")) {
                        uiHelper.showToast(resultMsg);
                        finish();
                    } else if (resultId.equals("-1")) {
                        uiHelper.showErrorDialog(getString(R.string.error_unauth_access), resultMsg);
                    } else {
                        uiHelper.showToast(resultMsg);
                    }
                } else {
                    uiHelper.showToast(getString(R.string.err_server));
                }
            }
        }, uiHelper.getApiRequest("user_register", 0, "", "", "", "", "", "", emailInput.getText().toString(), passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(), "", "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_register);
        toolbar.setTitle(getString(R.string.register_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        nameInput = findViewById(R.id.et_register_name);
        emailInput = findViewById(R.id.et_register_email);
        passwordInput = findViewById(R.id.et_register_password);
        phoneInput = findViewById(R.id.et_register_phone);
        registerButton = findViewById(R.id.button_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, so while offline no field is marked.
                if (!uiHelper.isNetworkAvailable()) {
                    uiHelper.showToast(getString(R.string.err_internet_not_conn));
                } else if (validateInputs()) {
                    register();
                }
            }
        });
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
