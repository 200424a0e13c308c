package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;

public class DataSharingTablet extends Activity {
    /**
     * Static, held only while a screen shows it; cleared when that screen is destroyed.
     */
    private static DataSharingLayout view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.using_app_tablet);
        LinearLayout vh = (LinearLayout) findViewById(R.id.v_holder);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is created once per activity. Later it is added again only when the holder is empty.
        if (view == null) {
            view = new DataSharingLayout(this, null);
            view.setVisibility(View.VISIBLE);
            vh.addView(view, p);
        } else if (vh.getChildCount() <= 0) {
            // A view can have one parent: the holder of the screen opened before lets go of it.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            view.setVisibility(View.VISIBLE);
            vh.addView(view, p);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer screen may have taken the view over; it is left to that screen.
        if (view != null && view.getParent() == findViewById(R.id.v_holder)) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
        super.onDestroy();
    }
}
