/*
 * Opens the about screen from its layout and sets the window title to the settings screen's about
 * item text.
 */
package com.torsario.level;

import android.os.Bundle;

import hk.torsario.level.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getResources().getString(R.string.settings_about_item_text));
    }
}
