/*
 * Shows a TroubleshootingOverlay as the activity's content, filling the screen with MATCH_PARENT
 * on both axes.
 */
package com.veltalix.raltatia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.ui.overlays.TroubleshootingOverlay;

public class TroubleshootingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This inflated layout is replaced by the overlay passed to setContentView below, so the
        // overlay is what ends up on screen.
        setContentView(R.layout.troubleshooting);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        TroubleshootingOverlay troubleshootingOverlay = new TroubleshootingOverlay(this);
        troubleshootingOverlay.setVisibility(View.VISIBLE);
        setContentView(troubleshootingOverlay, params);
    }

    /**
     * onStart and onStop only call through to the superclass.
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
