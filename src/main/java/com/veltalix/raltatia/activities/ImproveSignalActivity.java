package com.veltalix.raltatia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.veltalix.raltatia.library.ImproveSignalLayout;

/**
 * Shows ImproveSignalLayout as the only content view, built in code and stretched with
 * MATCH_PARENT on both axes.
 */
public class ImproveSignalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ImproveSignalLayout signalProblemsOverlay = new ImproveSignalLayout(this, null);
        signalProblemsOverlay.setVisibility(View.VISIBLE);
        setContentView(signalProblemsOverlay, params);
    }
}
