/*
 * When the process starts, reads a darkMode flag from the private myPrefs store and sets the
 * app-wide night mode before any activity is created.
 */
package com.prilavio.dev;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public class MyApplication extends Application {
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
        checkDarkMode();
    }

    public void checkDarkMode() {
        // A missing key counts as false, so the app stays in light mode until the flag has been
        // saved as true.
        if (sharedPreferences.getBoolean("darkMode", false))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
