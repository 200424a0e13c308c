package com.veltalix.raltatia.library;

import android.support.v7.app.AppCompatActivity;

/**
 * Counts the app's screens that are started; when it falls to 0 the app is in the background.
 * Screens either extend it or keep count themselves (Main).
 */
public class ActivityCounter extends AppCompatActivity {

    public static int count = 0;

    @Override
    protected void onStart() {
        super.onStart();
        count++;
    }

    @Override
    protected void onStop() {
        count--;
        super.onStop();
    }
}
