package com.veltalix.raltatia.customwidgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sits on a CustSwitchView_alphaText's container and both its buttons. ACTION_DOWN flips the
 * state, so one tap toggles exactly once; the outside listener is called after the flip.
 */
final class SwitchTextTouchListener implements View.OnTouchListener {

    private final CustSwitchView_alphaText view;

    SwitchTextTouchListener(CustSwitchView_alphaText view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        view.state = !view.state;
        view.updateState();
        CustSwitchView_alphaText.dispatchTouch(view, event);
        return true;
    }
}
