package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;

public class UsingAppTablet extends Activity {

    /**
     * Held per instance, so the view is built with this activity as its context and is not
     * kept for later instances.
     */
    private UsingAppLayout tabletView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.using_app_tablet);
        LinearLayout extended = (LinearLayout) findViewById(R.id.v_holder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // The view is created once for this activity. If it already exists, it is attached again,
        // and only when the holder has no children.
        if (tabletView == null) {
            tabletView = new UsingAppLayout(this, null);
            tabletView.setVisibility(View.VISIBLE);
            extended.addView(tabletView,params);
        }else if (extended.getChildCount() <= 0){
            // A view can have one parent: the holder of the screen opened before lets go of it.
            if (tabletView.getParent() != null) ((ViewGroup) tabletView.getParent()).removeView(tabletView);
            tabletView.setVisibility(View.VISIBLE);
            extended.addView(tabletView,params);
        }


    }

}
