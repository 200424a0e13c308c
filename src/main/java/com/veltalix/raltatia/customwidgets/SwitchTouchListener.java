package com.veltalix.raltatia.customwidgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sits on the switch's container and both its buttons. ACTION_DOWN flips the state, so one tap
 * toggles exactly once; the outside listener is called after the flip and sees the new state.
 */
final class SwitchTouchListener implements View.OnTouchListener {

    private final CustSwitchView view;

    SwitchTouchListener(CustSwitchView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        view.state = !view.state;
        view.updateState();
        CustSwitchView.dispatchTouch(view, event);
        return true;
    }
}
