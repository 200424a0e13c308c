package shared.app.main.anim;

import android.animation.ValueAnimator;
import android.view.View;

import com.veltalix.raltatia.customwidgets.Circle;

/**
 * Moves a Circle's arc to each angle of its animation and redraws it, and the view given with it
 * if there is one.
 */
public class CircleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final Circle circle;
    private final View view;

    public CircleUpdateListener(Circle circle, View view) {
        this.circle = circle;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        circle.progress = (Float) animation.getAnimatedValue();
        circle.invalidate();
        if (view != null) {
            view.invalidate();
        }
    }
}
