package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.os.Bundle;

/**
 * The settings screen: shows a SettingsView, which reads the static instance.
 */
public class SettingsActivity extends Activity {

    public static SettingsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_settings);
    }
}
