package com.veltalix.raltatia.customwidgets;

/**
 * Shows a CustSwitchView_alpha's state again, once the switch may have been laid out.
 */
final class StateChangeRunnable implements Runnable {

    private final CustSwitchView_alpha view;
    private final boolean animate;
    private final boolean endValue;

    StateChangeRunnable(CustSwitchView_alpha view, boolean animate, boolean endValue) {
        this.view = view;
        this.animate = animate;
        this.endValue = endValue;
    }

    @Override
    public void run() {
        view.animateState(animate, endValue);
    }
}
