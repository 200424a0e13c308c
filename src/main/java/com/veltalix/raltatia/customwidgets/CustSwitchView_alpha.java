/*
 * Animated two-state switch built from an inflated layout with views named onOff, wifiLine and
 * hole, driven by a ValueAnimator. The constructor inflates the layout, tints the hole and scales
 * it to zero, applies the initial state without animation, and attaches an
 * AlphaSwitchTouchListener. animateState needs both this view and onOff laid out, and it reposts
 * itself through StateChangeRunnable until they are. Each run builds a new animator over the range
 * 0..1000 and passes per-unit colour and distance steps to a ColorFadeListener. setState animates
 * only when the state actually changes.
 */
package com.veltalix.raltatia.customwidgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.veltalix.raltatia.R;

public class CustSwitchView_alpha extends RelativeLayout implements Switchable {

    Boolean state = true;
    View wifiLine;
    View onOff;
    View hole;
    ValueAnimator animator;
    OnTouchListener touchListener = null;
    /**
     * Background drawable of onOff, captured at construction.
     */
    Drawable background;

    static void dispatchTouch(CustSwitchView_alpha view, MotionEvent event) {
        if (view.touchListener != null) {
            view.touchListener.onTouch(view, event);
        }
    }

    public CustSwitchView_alpha(Context context) {
        super(context);
    }

    public CustSwitchView_alpha(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = R.layout.cust_switch_alpha;
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(id, this);
        wifiLine = layout.findViewById(R.id.wifi_switch_line);
        onOff = layout.findViewById(R.id.on_off);
        hole = layout.findViewById(R.id.hole);

        background = onOff.getBackground();
        // MULTIPLY tints the hole's background by the given colour resource.
        hole.getBackground().setColorFilter(context.getResources().getColor(R.color.osm_lightergrey_alpha), PorterDuff.Mode.MULTIPLY);
        hole.setScaleX(0.0f);
        hole.setScaleY(0.0f);

        this.setClickable(true);
        // The initial state is applied with duration 0, so the switch starts in its final look
        // without visible animation.
        animateState(false, state);
        // Touches go to this listener. setClickable lets the view take part in touch handling.
        setOnTouchListener(new AlphaSwitchTouchListener(this));
    }

    final void animateState(boolean animate, boolean endValue) {
        int duration = 0;
        // 500 ms when animated, 0 for an immediate change.
        if (animate) duration = 500;
        // Before layout, a retry with the same arguments is posted 200 ms later, and nothing
        // else runs now.
        if (onOff.getWidth() == 0 || getWidth() == 0) {
            // not laid out yet, try again later
            new android.os.Handler().postDelayed(new StateChangeRunnable(this, animate, endValue), 200);
            return;
        }

        int offWhiteR = Color.red(0xff5eaeff);
        int offWhiteG = Color.green(0xff5eaeff);
        int offWhiteB = Color.blue(0xff5eaeff);
        int blackR = Color.red(0xff000000);
        int blackG = Color.green(0xff000000);
        int blackB = Color.blue(0xff000000);
        float bgRstart, bgGstart, bgBstart;
        // Each channel step is (black - start) / 1000, the change per animator unit; a start
        // channel of 100 gives -0.1.
        bgRstart = (blackR - offWhiteR) / 1000.f;
        bgGstart = (blackG - offWhiteG) / 1000.f;
        bgBstart = (blackB - offWhiteB) / 1000.f;

        int whiteR = Color.red(0xaa5fa7f0);
        int whiteG = Color.green(0xaa5fa7f0);
        int whiteB = Color.blue(0xaa5fa7f0);
        float onRStart, onGStart, onBStart;
        onRStart = (blackR - whiteR) / 1000.f;
        onGStart = (blackG - whiteG) / 1000.f;
        onBStart = (blackB - whiteB) / 1000.f;

        // Free travel of onOff inside the switch, per animator unit: a 120 px switch with a 40 px
        // onOff gives 0.08, which is 80 px over the full 1000.
        float movePix = (getWidth() - onOff.getWidth()) / 1000.f;
        // true runs from 1000 down to 0 and false from 0 up to 1000, so the two states sit at
        // opposite ends of the same range.
        if (endValue) {
            animator = ValueAnimator.ofInt(new int[] { 1000, 0 });
        } else {
            animator = ValueAnimator.ofInt(new int[] { 0, 1000 });
        }

        // A zero duration still starts the animator, which then jumps to its end value.
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ColorFadeListener(this, movePix, offWhiteR, bgRstart, offWhiteG,
                bgGstart, offWhiteB, bgBstart, whiteR, onRStart, whiteG, onGStart, whiteB,
                onBStart));

        animator.setRepeatCount(0);
        animator.start();

    }

    @Override
    public final void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Spec sizes are taken whatever their mode; super then measures the children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean getState() {
        return state;
    }

    /**
     * An equal state returns at once, so repeated calls do not restart the animation. The
     * constructor's first animateState call bypasses this check.
     */
    public void setState(boolean state) {
        if (state != this.state) {
            this.state = state;
            animateState(true, this.state);
        }

    }
}
