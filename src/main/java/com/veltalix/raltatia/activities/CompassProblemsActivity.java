/*
 * Shows a CompassProblemsOverlay as the activity's only content. The overlay is built in code,
 * stretched with MATCH_PARENT on both axes and made visible before it is attached.
 */
package com.veltalix.raltatia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.veltalix.raltatia.ui.overlays.CompassProblemsOverlay;

public class CompassProblemsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        CompassProblemsOverlay compassProblemsOverlay = new CompassProblemsOverlay(this);
        compassProblemsOverlay.setVisibility(View.VISIBLE);

        setContentView(compassProblemsOverlay, params);
    }

    /**
     * The start and stop callbacks add nothing beyond their superclass calls.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
