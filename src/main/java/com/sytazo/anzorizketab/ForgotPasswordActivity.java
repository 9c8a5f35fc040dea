/*
 * Lets a user ask for a password reset by email. The send button checks connectivity and a
 * non-blank address, then requestPasswordReset posts a forgot_pass request. Its callback shows and
 * dismisses the progress dialog and reports the outcome as a toast.
 */
package com.sytazo.anzorizketab;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.network.DiaryStatusTask;
import com.sytazo.utils.UiHelper;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button sendButton;
    EditText emailInput;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    UiHelper uiHelper;

    /**
     * The email goes into the same argument slot the login request uses for its email, with all
     * other strings empty. A resultCode of "1" shows the server's message, whatever it says. Any
     * other code shows the generic server error, and the server's message is discarded.
     */
    private void requestPasswordReset(String email) {
        new DiaryStatusTask(new LikeResultListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String resultCode, String resultId, String resultMsg) {
                progressDialog.dismiss();
                if (resultCode.equals("1")) {
                    uiHelper.showToast(resultMsg);
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, uiHelper.getApiRequest("forgot_pass", 0, "", "", "", "", "", "", email, "", "", "", "", "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = findViewById(R.id.toolbar_forgostpass);
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowSettings(getWindow());
        uiHelper.applyWindowTheme(getWindow());
        toolbar.setTitle(getString(R.string.forgot_pass));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Unlike the other screens, this dialog keeps the default cancelable setting, so the back
        // key can dismiss it while the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        TextView titleText = (TextView) findViewById(R.id.tv);
        TextView infoText = (TextView) findViewById(R.id.tv1);
        this.sendButton = (Button) findViewById(R.id.button_forgot_send);
        this.emailInput = (EditText) findViewById(R.id.et_forgot_email);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        infoText.setTypeface(infoText.getTypeface(), Typeface.BOLD);
        this.sendButton.setTypeface(this.sendButton.getTypeface(), Typeface.BOLD);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiHelper.isNetworkAvailable()) {
                    if (!emailInput.getText().toString().trim().isEmpty()) {
                        requestPasswordReset(emailInput.getText().toString());
                        return;
                    }
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
