/*
 * Shows a UsingAppOverlay filling the screen. The activity is passed to the overlay both as its
 * context and as a second argument, and the user's orientation setting governs rotation.
 */
package com.veltalix.raltatia.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.veltalix.raltatia.ui.overlays.UsingAppOverlay;

public class UsingAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set ahead of super.onCreate, so the orientation request comes before any other
        // setup of this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        UsingAppOverlay usingAppOverlay = new UsingAppOverlay(this, this);
        usingAppOverlay.setVisibility(View.VISIBLE);
        setContentView(usingAppOverlay, params);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
