/*
 * A custom view that shows a latency reading as a tick or cross icon with a 270-degree track arc
 * and a coloured progress arc drawn over it. setLatency turns the latency into a target angle and
 * starts a 400 ms ValueAnimator. A listener chosen by whether animation is on, and by which angles
 * are involved, gets the update callbacks. onDraw paints the icon, then the track, then a progress
 * arc of sweepAngle degrees.
 */
package com.veltalix.raltatia.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import b.a.a.u.a.ArcSweepListener;
import b.a.a.u.a.ForwardArcListener;
import b.a.a.u.a.LatencyArcListener;
import b.a.a.u.a.WrapAroundArcListener;
import b.a.a.v.DisplayUtils;

import com.veltalix.raltatia.R;

public class CustLatencyArcView extends View  implements LatencyArcListener{

    /**
     * Both paints are static, so every instance shares them; each construction reconfigures
     * arcPaint and replaces progressPaint.
     */
    public static final Paint arcPaint ;
    public static Paint progressPaint;
    public static final int strokeWidth;

    static {
        strokeWidth = DisplayUtils.dpToPx(4);
        arcPaint = new Paint();
    }

    /**
     * Degrees of progress arc that onDraw paints; setLatency changes angle, not this field.
     */
    public int sweepAngle;
    public Drawable crossDrawable, tickDrawable;
    public boolean showCross = false;
    /**
     * Target angle from the last setLatency, kept so the next call knows where the arc starts.
     */
    public int angle  = 2;
    public boolean animated = false;
    private ValueAnimator runningAnimator;

    {
        sweepAngle = 2;

    }


    public CustLatencyArcView(Context context) {
        super (context);
        init(context);
    }

    public CustLatencyArcView(Context context, AttributeSet attributeSet) {
        super (context, attributeSet);
        init(context);
    }

    public final void init(Context c) {
        crossDrawable = ContextCompat.getDrawable(c, R.drawable.cross);
        tickDrawable = ContextCompat.getDrawable(c, R.drawable.tick);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(0xff59c7e8);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        // The copy constructor takes anti-alias, style and stroke width from arcPaint, so it must
        // follow that setup.
        progressPaint = new Paint(arcPaint);
        progressPaint.setColor(0xffa7ffff);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Insetting by half the stroke keeps the stroke's outer edge inside the canvas.
        int adjustedHeight = canvas.getHeight() - (int)(strokeWidth / 2f);
        int adjustedWidth = canvas.getWidth() - (int)(strokeWidth/2f);

        if (showCross) {
            crossDrawable.setBounds( (int)(adjustedHeight * .333), 0, adjustedWidth, (int) (adjustedHeight * .666));
            crossDrawable.draw(canvas);
        }else {
            tickDrawable.setBounds( (int)(adjustedHeight * .25), 0, (int) (adjustedWidth *.9f), (int) (adjustedHeight * .75));
            tickDrawable.draw(canvas);
        }

        // Both corners use adjustedHeight, so the arc's box is a square sized by the view height,
        // whatever the width.
        RectF arcRect = new RectF( 0f + (strokeWidth/2f), 0f + (strokeWidth/2f), adjustedHeight, adjustedHeight) ;
        // The track is drawn first so the progress arc paints over it.
        canvas.drawArc(arcRect, 0, 270, false, arcPaint);
        canvas.drawArc(arcRect, 0, sweepAngle, false, progressPaint);
    }

    public void setAnimated(boolean animated){
        this.animated = animated;
    }

    @Override
    public void setLatency(float latency) {
        // For example, latency 500 gives 268 - 133 = 135 degrees, and latency 1000 gives 2.
        int previousAngle = angle;
        // Latency of 0..1000 maps to an angle of 268..2 degrees; out-of-range values use the minimum.
        angle = latency> 1000f || latency < 0 ? 2 : (int)(268 - ((latency/1000f)*266f));
        // Cancelling first leaves only one animator driving the view.
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        ValueAnimator arcAnimator;
        if(animated){
            int target = angle;
            if ( previousAngle < 90 && target < 90 ) {
                // For example, previous 50 and target 30 give 238 + 218 = 456.
                int delta = 268 - target + (268 - previousAngle);
                arcAnimator = ValueAnimator.ofInt(delta);
                arcAnimator.addUpdateListener(new WrapAroundArcListener(this, previousAngle, target, delta));
            }else {
                // For example, previous 100 and target 135 give 235.
                int delta = target + previousAngle;
                arcAnimator = ValueAnimator.ofInt(delta);
                arcAnimator.addUpdateListener(new ForwardArcListener(this, previousAngle));
            }
            arcAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            arcAnimator.setDuration(400).start();

        } else {
            int target = angle;
            // Without animation a 400 ms animator still runs, counting the gap, e.g. 135 to 2
            // gives 133.
            arcAnimator = ValueAnimator.ofInt(java.lang.Math.abs(previousAngle - target));
            arcAnimator.addUpdateListener(new ArcSweepListener(this, previousAngle, target));
            arcAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            arcAnimator.setDuration(400).start();

        }

        runningAnimator = arcAnimator;

        // Only negative latency shows the cross; latency above 1000 also maps to 2 degrees but
        // keeps the tick.
        showCross = latency < 0 ?  true : false;
    }

    @Override
    public void reset() {

    }
}
