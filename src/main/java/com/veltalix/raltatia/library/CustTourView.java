/*
 * Overlay that draws a fill colour and erases a circle at a moving position, computed from
 * dimension resources. init sizes the circle, computes the "dash" anchors and starts a 600 ms
 * float animation from 10 to 1 with a DashFloatListener. moveToAnchor cancels any running
 * animation, derives a step of 3 pixels toward the target and a step count, then starts a 600 ms
 * int animation over those steps with a DashIntListener. onDraw applies scale and position before
 * erasing the circle.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.veltalix.raltatia.R;

public class CustTourView extends View {

    /**
     * moveToAnchor accepts indices 0 to 3; a non-"dash" pass fills only three anchors, so index 3
     * keeps what an earlier "dash" pass stored.
     */
    private int anchorCount = 4;
    private int anchorIndex = -1;
    int backgroundColor;
    private int steps;
    /**
     * onDraw scales the canvas by this, so the circle and its position are both multiplied by it.
     */
    float scale = 10;
    private RectF circleBounds;
    private float circleSize, tabBarHeight;
    private int screenWidth;
    /**
     * Each array holds {x, y}.
     */
    Float[] position, startPosition, velocity;
    private Point[] anchors;
    private Paint clearPaint;
    private float extraRadius;
    ValueAnimator animator;

    public CustTourView(Context context) {
        super(context);
        init();
    }

    public CustTourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustTourView(Context context, int width, int height) {
        super(context);
        init();
    }

    private void init() {
        extraRadius = Main.loadResources(getContext()).getDimension(R.dimen.extraRadius);
        // Circle diameter plus extraRadius on each side.
        circleSize = Main.resources.getDimension(R.dimen.wifiCircleDiam) + 2 * extraRadius;
        circleBounds = new RectF(0, 0, circleSize, circleSize);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(0xffff0000);
        backgroundColor = Color.argb(0, 240, 240, 240);

        velocity = new Float[]{1f, 1f};
        anchors = new Point[4];
        screenWidth = Main.screenWidth;
        tabBarHeight = Main.resources.getDimension(R.dimen.tabBarHeights);
        // Must come before the clone, since computeAnchors is what creates position.
        computeAnchors("dash");
        startPosition = position.clone();

        animator = ValueAnimator.ofFloat(10f, 1f);
        animator.addUpdateListener(new DashFloatListener(this));
        animator.setDuration(600);
        animator.start();
    }

    /**
     * A name of "dash", matched without regard to case, sets four anchors, and any other name sets
     * three. Both branches reset position to anchor 0 at once, with no animation.
     */
    public final void computeAnchors(String current) {
        if (current.equalsIgnoreCase("dash")) {
            anchors[0] = new Point((int)((screenWidth - circleSize) / 2), (int)(Main.resources.getDimension(R.dimen.small_margin) + Main.resources.getDimension(R.dimen.marginTop) + tabBarHeight));
            anchors[1] = new Point((int)(screenWidth - Main.resources.getDimension(R.dimen.dialMarginLeft) - circleSize), (int)(Main.resources.getDimension(R.dimen.dialOverlay) + tabBarHeight - extraRadius));
            anchors[2] = new Point((int)(Main.resources.getDimension(R.dimen.dialMarginLeft)), (int)(Main.resources.getDimension(R.dimen.dialOverlay) + tabBarHeight - extraRadius));
            anchors[3] = new Point((int)Main.resources.getDimension(R.dimen.wifiCirclebarsMargin), (int)(Main.resources.getDimension(R.dimen.wifiCircleMarginTop) + Main.resources.getDimension(R.dimen.wifiBoxTop) + tabBarHeight));
        } else {
            anchors[0] = new Point((int)((screenWidth - circleSize) / 2), (int)(Main.resources.getDimension(R.dimen.small_margin) + Main.resources.getDimension(R.dimen.marginTop) + tabBarHeight));
            anchors[1] = new Point((int)(Main.resources.getDimension(R.dimen.dialMarginLeft)), (int)(tabBarHeight / 2));
            // Adds half the circle size to the y coordinate.
            anchors[2] = new Point((int)((screenWidth - circleSize) / 2), (int)(Main.resources.getDimension(R.dimen.wifiCircleMarginTop) + Main.resources.getDimension(R.dimen.wifiBoxTop) + tabBarHeight) + (int)(circleSize / 2));
        }

        position = new Float[]{(float)anchors[0].x, (float)anchors[0].y};
    }

    /**
     * Out-of-range indices are ignored. From (0, 0) to (30, 40): distance 50, velocity (1.8, 2.4)
     * and 16 steps, since 50/3 is truncated. Moving to the current position gives distance 0, so
     * the division yields NaN velocity and 0 steps.
     */
    public final void moveToAnchor(int index) {
        if (index >= anchorCount || index < 0) return;
        animator.cancel();
        Point anchor = anchors[index];
        float xVec = anchor.x - (float)position[0];
        float yVec = anchor.y - (float)position[1];
        double normalizer = Math.sqrt(xVec * xVec + yVec * yVec);
        startPosition = position.clone();
        velocity[0] = (float)(xVec / normalizer) * 3f;
        velocity[1] = (float)(yVec / normalizer) * 3f;
        steps = (int)(normalizer / 3);
        // The duration stays at 600 ms whatever the step count.
        animator = ValueAnimator.ofInt(0, steps);
        animator.addUpdateListener(new DashIntListener(this));
        animator.setDuration(600);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        // The translation comes after the scale, so it is in scaled units: scale 10 and position
        // (100, 200) put the circle's corner at (1000, 2000) on screen.
        canvas.translate(position[0], position[1]);
        canvas.drawColor(backgroundColor);
        // The CLEAR mode erases the pixels inside the oval, so the paint's red colour has no
        // visible effect.
        canvas.drawOval(circleBounds, clearPaint);
        canvas.restore();
        super.onDraw(canvas);
    }
}
