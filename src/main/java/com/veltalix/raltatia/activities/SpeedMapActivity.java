package com.veltalix.raltatia.activities;

import android.os.Bundle;

import com.veltalix.raltatia.R;

import g.b.k.h_2;

public final class SpeedMapActivity extends h_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires calling super.onCreate; skipping it throws SuperNotCalledException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_map);
    }
}
