/*
 * Fills the window with a UsingAppLayout created in code, using full-size layout params, and lets
 * the user's rotation setting decide the orientation. onStart and onStop only pass through to the
 * superclass.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows a UsingAppLayout that fills the window.
 */
public class UsingApp extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate and before any view is built.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // A null attribute set, as for a view created outside XML.
        UsingAppLayout tv = new UsingAppLayout(this, null);
        tv.setVisibility(View.VISIBLE);

        this.setContentView(tv, params);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {

        super.onStop();
    }

}
