package com.veltalix.raltatia.customwidgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sits on a CustSwitchView_alpha. ACTION_DOWN flips the state (the knob slides over), then the
 * outside listener is told and sees the new state.
 */
final class AlphaSwitchTouchListener implements View.OnTouchListener {

    private final CustSwitchView_alpha view;

    AlphaSwitchTouchListener(CustSwitchView_alpha view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        view.setState(!view.state);
        CustSwitchView_alpha.dispatchTouch(view, event);
        return true;
    }
}
