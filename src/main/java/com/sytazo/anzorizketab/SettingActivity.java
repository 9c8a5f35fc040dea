/*
 * Runs the settings screen. onCreate builds the window and the toolbar and makes the about row
 * open AcitivityAbout. onOptionsItemSelected closes the screen when the toolbar's up arrow is
 * tapped.
 */
package com.sytazo.anzorizketab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sytazo.utils.UiHelper;

/**
 * The settings screen: a row that opens the about screen.
 */
public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    UiHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        uiHelper = new UiHelper(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.setting_title));
        // setSupportActionBar must come first, so that getSupportActionBar on the next line
        // returns this toolbar's bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.tv_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AcitivityAbout.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow reports. Returning true marks the tap as
        // handled, and every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
