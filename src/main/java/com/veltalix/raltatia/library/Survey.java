/*
 * Inflates the survey layout and enables the action bar's up button through the AppCompat
 * delegate; nothing else happens here.
 */
package com.veltalix.raltatia.library;

import android.os.Bundle;

import com.veltalix.raltatia.R;

public class Survey extends ActivityCounter {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.survey);

        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

}
