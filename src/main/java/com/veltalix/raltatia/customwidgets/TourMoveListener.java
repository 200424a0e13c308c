package com.veltalix.raltatia.customwidgets;

import android.animation.ValueAnimator;

/**
 * Moves the tour's highlight: the animated value is the number of steps taken from lastOrigin.
 */
class TourMoveListener implements ValueAnimator.AnimatorUpdateListener {
    private final CustTourView view;

    TourMoveListener(CustTourView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int steps = (Integer) animation.getAnimatedValue();
        view.origin = new Float[] { view.lastOrigin[0] + steps * view.step[0],
                view.lastOrigin[1] + steps * view.step[1] };
        view.invalidate();
    }
}
