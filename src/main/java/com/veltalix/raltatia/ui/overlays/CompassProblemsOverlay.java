package com.veltalix.raltatia.ui.overlays;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AndroidVersion;

/**
 * The help panel for a compass that points wrong: how to calibrate it. It is the panel
 * Troubleshooting's compass button leads to, drawn like the other help panels.
 */
public class CompassProblemsOverlay extends LinearLayout {

    public CompassProblemsOverlay(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.compass_problems, this, true);
        findViewById(R.id.root).setBackgroundColor(AndroidVersion.translucentBackground ? 0xCC000000 : 0xFF000000);
    }
}
