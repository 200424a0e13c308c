/*
 * Hosts a DataSharingLayout as full-screen content. onCreate builds a new layout each time, and
 * onResume calls setupViews on it whenever the activity comes to the front, including the first
 * time.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DataSharing extends Activity {
    /**
     * Held per instance, and replaced each time onCreate runs.
     */
    private DataSharingLayout view;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view = new DataSharingLayout(this, null);
        view.setVisibility(View.VISIBLE);
        setContentView(view, p);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.setupViews();
    }
}
