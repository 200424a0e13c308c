/*
 * Animated on/off switch built from an inflated layout with an on/off child view and a hole view.
 * The constructor looks up the children, starts an unanimated move to the initial checked state
 * and installs SwitchTouchListener. animateSwitch waits until both this view and the on/off view
 * have a width. It then passes SwitchAnimationListener the travel distance per unit of a 0..1000
 * range and per-unit color steps from blue tones toward black. setState changes checked and
 * animates only when the value differs.
 */
package com.veltalix.raltatia.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.a.a.ac;
import com.veltalix.raltatia.R;

public class CustSwitchView_alpha extends RelativeLayout implements ToggleSwitch {

    ac animator;
    View wifiLine;
    View onOffView;
    View holeView;

    /**
     * Boxed Boolean that starts true; it is unboxed in setState's comparison and in isChecked.
     */
    Boolean checked = true;
    Drawable background;
    OnTouchListener touchListener = null;

    public CustSwitchView_alpha(Context context) {
        super(context);
    }

    public CustSwitchView_alpha(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the layout into this view and finds the children that
        // animateSwitch reads; the one-argument constructor leaves them null.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cust_switch_alpha, this);

        wifiLine = layout.findViewById(R.id.wifi_switch_line);
        onOffView = layout.findViewById(R.id.on_off);
        holeView = layout.findViewById(R.id.hole);
        background = onOffView.getBackground();
        // MULTIPLY tints the hole's background with the grey color resource rather than replacing
        // it.
        holeView.getBackground().setColorFilter(context.getResources().getColor(R.color.osm_lightergrey_alpha), PorterDuff.Mode.MULTIPLY);

        com.a.c.a_2.a(holeView, 0f);
        com.a.c.a_2.b(holeView, 0f);

        setClickable(true);

        // The view is not laid out during construction, so this first call takes the delayed path
        // in animateSwitch.
        animateSwitch(false, checked);

        setOnTouchListener(new SwitchTouchListener(this));
    }

    final void animateSwitch(boolean animate, boolean state) {

        //Not laid out yet: try again shortly
        if (onOffView.getWidth() == 0 || getWidth() == 0) {
            // The method stops after scheduling this. The delayed call repeats it with
            // the same arguments once the sizes may be known.
            new Handler().postDelayed(new DelayedAnimateRunnable(this, animate, state), 200);
            return;
        }

        int duration;

        if (animate) {
            duration = 500;
        } else {
            duration = 0;
        }

        //Use the total width of the view - the size of the button/view as the distance travelled
        float distance = (float) (getWidth() - onOffView.getWidth());

        //Distance per step of the 0..1000 animation
        distance /= 1000;

        // Each channel step is (end - start) / 1000, and the end color is black, so each step is
        // the start channel divided by -1000. For travel, a width of 200 and an on/off view 80
        // wide give a distance of 120, or 0.12 per unit.
        int startR = Color.red(0xff5eaeff);
        int startG = Color.green(0xff5eaeff);
        int startB = Color.blue(0xff5eaeff);
        int endR = Color.red(0xff000000);
        int endG = Color.green(0xff000000);
        int endB = Color.blue(0xff000000);
        float dRed = (endR - startR) / (1000f);
        float dGreen = (endG - startG) / (1000f);
        float dBlue = (endB - startB) / (1000f);

        // The hole has its own start color but the same black end, so its steps are computed
        // separately.
        int holeR = Color.red(0xaa5fa7f0);
        int holeG = Color.green(0xaa5fa7f0);
        int holeB = Color.blue(0xaa5fa7f0);
        float dHoleRed = (endR - holeR) / (1000f);
        float dHoleGreen = (endG - holeG) / (1000f);
        float dHoleBlue = (endB - holeB) / (1000f);

        // The array order is the only difference between the two states; the listener gets the
        // same start values and steps either way.
        if (state) {
            animator = ac.b(new int[]{1000, 0});
        } else {
            animator = ac.b(new int[]{0, 1000});
        }

        animator.a(new SwitchAnimationListener(this, distance, startR, dRed, startG, dGreen, startB, dBlue,
                holeR, dHoleRed, holeG, dHoleGreen, holeB, dHoleBlue));

        animator.c(duration);
        animator.a(new AccelerateDecelerateInterpolator());
        animator.f = 0;
        animator.a();
    }

    @Override
    public final void setTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as given, and super.onMeasure still runs so the children get
        // measured.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        );

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    public void setState(boolean value) {
        // Passing the current value does nothing, so repeated calls don't restart the animation; a
        // real change always animates.
        if (value != checked) {
            checked = value;
            animateSwitch(true, checked);
        }
    }
}
