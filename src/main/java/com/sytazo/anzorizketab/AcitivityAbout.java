/*
 * Shows the app's about screen, filled from the shared AppConfig.appDetails object. When a network
 * is available, onCreate requests fresh app details; otherwise it falls back to details restored
 * by AppStartup. Either way, populateDetails copies that object into the layout. The request
 * callback controls a non-cancelable progress dialog and saves fresh details for later offline
 * use. When the request fails, the callback reuses the saved details. populateDetails must run
 * only after the task or restoreAppDetails has filled AppConfig.appDetails.
 */
package com.sytazo.anzorizketab;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytazo.interfaces.AppDetailsListener;
import com.sytazo.network.AppDetailsTask;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;
import com.squareup.picasso.Picasso;

public class AcitivityAbout extends AppCompatActivity {
    AppStartup appStartup;
    String extraInfo, logoPath, aboutHtml, appName, appVersion, company, contact, email, websiteUrl, ratingText;
    UiHelper uiHelper;
    Toolbar toolbar;
    TextView appNameView, websiteView, emailView, companyView, contactView, versionView;
    ImageView logoView;
    WebView webView;
    ProgressDialog progressDialog;
    CardView emailCard, websiteCard, contactCard, companyCard;

    /**
     * Sends the get_app_details request with every other argument empty and the number 0. A
     * resultCode of "1" with any resultId other than "-1" fills the screen and then saves the
     * details. A resultId of "-1" shows the unauthorized-access dialog with the server's message.
     * Any other resultCode falls back to saved details; if none can be restored, the screen keeps
     * its layout defaults.
     */
    private void fetchAppDetails() {
        new AppDetailsTask(new AppDetailsListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String resultCode, String resultId, String resultMsg) {
                progressDialog.dismiss();
                if (resultCode.equals("1")) {
                    if (!resultId.equals("-1")) {
                        populateDetails();
                        appStartup.saveAppDetails();
                    } else {
                        uiHelper.showErrorDialog(getString(R.string.error_unauth_access), resultMsg);
                    }
                } else if (appStartup.restoreAppDetails()) {
                    // A failed request shows the details kept from the last load, as offline.
                    populateDetails();
                }
            }
        }, uiHelper.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Email, website, company, contact, version and logo path are each called with trim(), so none
     * of them may be null here. A blank value leaves its card or text as the layout defines it
     * rather than hiding it. Only a blank logo path hides a view.
     */
    public void populateDetails() {
        appName = AppConfig.appDetails.getAppName();
        logoPath = AppConfig.appDetails.getLogoPath();
        aboutHtml = AppConfig.appDetails.getAboutHtml();
        appVersion = AppConfig.appDetails.getAppVersion();
        company = AppConfig.appDetails.getCompany();
        contact = AppConfig.appDetails.getContact();
        email = AppConfig.appDetails.getEmail();
        websiteUrl = AppConfig.appDetails.getWebsiteUrl();
        extraInfo = AppConfig.appDetails.getExtraInfo();
        ratingText = AppConfig.appDetails.getRatingText();
        appNameView.setText(appName);
        if (!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
        if (!websiteUrl.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            websiteView.setText(websiteUrl);
        }
        if (!company.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(company);
        }
        if (!contact.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contact);
        }
        if (!appVersion.trim().isEmpty()) {
            versionView.setText(appVersion);
        }
        if (logoPath.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        } else {
            // The logo path is appended to SERVER_URL as is, so a path of "logo.png" loads
            // SERVER_URL followed directly by "logo.png". Any separating slash must come from one
            // of the two values.
            Picasso.get().load(AppConfig.SERVER_URL + logoPath).into(logoView);
        }
        String mimeType = "text/html;charset=UTF-8";
        String encoding = "utf-8";
        // The about HTML goes inside a fixed page whose style forces black, left-aligned body
        // text, whatever colour the markup itself sets.
        String localHtml = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + aboutHtml + "</body></html>";
        // Before Lollipop the page is loaded through loadData. From Lollipop on it goes through
        // loadDataWithBaseURL, with the same MIME type and encoding and an empty history URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView.loadData(localHtml, mimeType, encoding);
        } else {
            webView.loadDataWithBaseURL("blarg://ignored", localHtml, mimeType, encoding, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        appStartup = new AppStartup(this);
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        webView = findViewById(R.id.webView);
        appNameView = findViewById(R.id.textView_about_appname);
        emailView = findViewById(R.id.textView_about_email);
        websiteView = findViewById(R.id.textView_about_site);
        companyView = findViewById(R.id.textView_about_company);
        contactView = findViewById(R.id.textView_about_contact);
        versionView = findViewById(R.id.textView_about_appversion);
        logoView = findViewById(R.id.iv_about_logo);
        emailCard = findViewById(R.id.ll_email);
        websiteCard = findViewById(R.id.ll_website);
        contactCard = findViewById(R.id.ll_contact);
        companyCard = findViewById(R.id.ll_company);
        // Offline, the screen shows restored details without the progress dialog. If nothing can
        // be restored, it stays unfilled.
        if (uiHelper.isNetworkAvailable()) {
            fetchAppDetails();
        } else if (appStartup.restoreAppDetails()) {
            populateDetails();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The app-details request may still be running; its dialog goes with this window.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
