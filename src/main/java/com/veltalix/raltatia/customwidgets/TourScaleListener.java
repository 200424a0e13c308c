package com.veltalix.raltatia.customwidgets;

import android.animation.ValueAnimator;

/**
 * Zooms the tour's highlight: the animated value is the view's scale.
 */
class TourScaleListener implements ValueAnimator.AnimatorUpdateListener {
    private final CustTourView view;

    TourScaleListener(CustTourView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.scale = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
