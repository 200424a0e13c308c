package com.veltalix.raltatia.customwidgets;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;

/**
 * Moves a CustSwitchView_alpha along its animation, whose values run between 0 (on) and 1000
 * (off): the knob slides movePix per unit, the knob fades from the bg colour and the line from the
 * on colour towards black by the per-unit steps given, and the hole grows from nothing to full
 * size.
 */
final class ColorFadeListener implements ValueAnimator.AnimatorUpdateListener {

    private final CustSwitchView_alpha view;
    private final float movePix;
    private final int bgR, bgG, bgB, onR, onG, onB;
    private final float bgStepR, bgStepG, bgStepB, onStepR, onStepG, onStepB;

    ColorFadeListener(CustSwitchView_alpha view, float movePix, int bgR, float bgStepR, int bgG,
            float bgStepG, int bgB, float bgStepB, int onR, float onStepR, int onG, float onStepG,
            int onB, float onStepB) {
        this.view = view;
        this.movePix = movePix;
        this.bgR = bgR;
        this.bgStepR = bgStepR;
        this.bgG = bgG;
        this.bgStepG = bgStepG;
        this.bgB = bgB;
        this.bgStepB = bgStepB;
        this.onR = onR;
        this.onStepR = onStepR;
        this.onG = onG;
        this.onStepG = onStepG;
        this.onB = onB;
        this.onStepB = onStepB;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        view.onOff.setTranslationX(movePix * value);
        view.background.setColorFilter(Color.rgb(Math.round(bgR + bgStepR * value),
                Math.round(bgG + bgStepG * value), Math.round(bgB + bgStepB * value)), PorterDuff.Mode.SRC_ATOP);
        view.wifiLine.setBackgroundColor(Color.rgb(Math.round(onR + onStepR * value),
                Math.round(onG + onStepG * value), Math.round(onB + onStepB * value)));
        view.hole.setScaleX(value / 1000f);
        view.hole.setScaleY(value / 1000f);
    }
}
