/*
 * Screen that, when created, shows the activity_speed_map layout and adds nothing else to the
 * platform lifecycle.
 */
package com.veltalix.raltatia.activities;

import android.os.Bundle;

import com.veltalix.raltatia.R;

import android.support.v7.app.AppCompatActivity;

public final class SpeedMapActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView so the compat base class sets up its window first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_map);
    }
}
