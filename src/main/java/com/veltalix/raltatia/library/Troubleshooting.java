/*
 * Hosts a TroubleshootingLayout built in code that fills the window. onCreate first inflates the
 * troubleshooting resource layout and then replaces it with the code-built view.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;

/**
 * Full-window host for a TroubleshootingLayout.
 */
public class Troubleshooting extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troubleshooting);
        // FILL_PARENT in both directions makes the view span the whole window.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        // A null attribute set, as for a view created outside XML.
        TroubleshootingLayout tv = new TroubleshootingLayout(this, null);
        tv.setVisibility(View.VISIBLE);

        // Replaces the layout set above, so only the TroubleshootingLayout stays on screen.
        this.setContentView(tv, params);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

}
