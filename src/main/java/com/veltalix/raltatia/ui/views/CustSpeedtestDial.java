/*
 * Draws a 270-degree speed-test gauge that opens at the bottom-left and sweeps clockwise, with
 * numeric labels taken from SPEED_STEPS, a ring of tick marks, a progress arc and, in its final
 * form, a gradient wedge and a needle. setValue maps a value onto currentAngle and invalidates,
 * and onDraw then picks a drawing path from the ordinal of state. The static layers (track, tick
 * grid, latency dial) are rendered once into bitmaps sized to the first canvas and reused on every
 * frame. drawAnimated replaces a running external animator with a 600 ms catch-up sweep to the end
 * of the dial, and the animating flag stops setValue from forcing redraws while that runs.
 */
package com.veltalix.raltatia.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.veltalix.raltatia.R;

import app.core.shared.speedtest.model.state.SpeedtestState;
import app.core.shared.util.Angles;
import app.core.shared.util.Formats;

import n.h.f.a;

public class CustSpeedtestDial extends View {
    /**
     * Width of the first canvas drawn to, set once in onDraw; every drawing method treats the view
     * as a square of this side.
     */
    public float diameter;
    public float radius;
    /**
     * Sweep of the progress arc in degrees, from 0 at the bottom-left start up to 270.
     */
    public float currentAngle = 0f;
    public long value = -1;
    public ValueAnimator animator;
    public SpeedtestState state = SpeedtestState.UNMAPPED;
    /**
     * Degrees from 0 to 270 that drawProgressing turns into the share of speed labels shown.
     */
    public float progressAngle = 0f;
    /**
     * True only while the catch-up sweep started in drawAnimated runs; it keeps that sweep from
     * restarting and lets setValue skip invalidate.
     */
    public boolean animating = false;
    public Bitmap latencyBitmap;
    public Bitmap dialBitmap;
    public Bitmap arcBitmap;
    /**
     * Speed labels at equal angles around the dial; setValue interpolates linearly between
     * neighbours, so the scale is piecewise linear.
     */
    public static final int[] SPEED_STEPS = new int[]{0, 1, 2, 3, 5, 10, 20, 30, 50, 100, 200, 300, 500, 1000, 1500, 2000};

    /**
     * 270 degrees over 15 gaps gives 18 degrees, in radians, between consecutive labels.
     */
    public final double tickStep = Angles.toRadians(270.0f / (SPEED_STEPS.length - 1)); /* Angle between each speed label */
    /**
     * Every size below is in dp scaled down to 83 percent, so the dial keeps its proportions
     * across screen densities.
     */
    public final float scale = getResources().getDisplayMetrics().density * 0.83f;
    public final float strokeThin = 5f * scale;
    public final float strokeThick = 20f * scale;
    public final float tickLengthShort = 18f * scale;
    public final float tickLengthLong = 18f * scale;
    public final float textRadiusOffset = 24f * scale;
    /**
     * The same 18-degree label spacing as tickStep, kept in degrees for setValue.
     */
    public final float tickSweep = (270.0f / (CustSpeedtestDial.SPEED_STEPS.length - 1));
    /**
     * Adding this 45-degree offset in radians makes angle 0 fall at the bottom-left, where drawArc
     * starts at 135 degrees.
     */
    public final double startOffset = Angles.toRadians(45.0);
    /**
     * Reused by drawArc so no rectangle is allocated on each frame.
     */
    public final RectF arcRect = new RectF();

    public Paint textPaint,
            valuePaint,
            unitPaint,
            tickPaint,
            gridPaint,
            trackPaint,
            arcPaint,
            latencyArcPaint,
            progressPaint,
            highlightProgressPaint,
            needlePaint,
            ringPaint,
            centerPaint,
            sweepPaint;

    public CustSpeedtestDial(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Paints are only created outside the layout editor, so in edit mode every paint field
        // stays null.
        if (!isInEditMode()) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(colorOf(R.color.neutral_3));
            textPaint.setTextSize(12 * scale);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // The Paint copy constructor carries over anti-aliasing, centred alignment and color,
            // and each derived paint then overrides what differs.
            valuePaint = new Paint(textPaint);
            valuePaint.setColor(colorOf(R.color.complementary_3));
            valuePaint.setTextSize(36 * scale);

            unitPaint = new Paint(textPaint);
            unitPaint.setTextSize(12 * scale);

            tickPaint = new Paint();
            tickPaint.setColor(colorOf(R.color.white));
            tickPaint.setAntiAlias(true);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setAlpha(51);

            gridPaint = new Paint(tickPaint);
            gridPaint.setColor(colorOf(R.color.primary_1));

            trackPaint = new Paint();
            trackPaint.setColor(colorOf(R.color.primary_3));
            trackPaint.setAntiAlias(true);
            trackPaint.setStrokeWidth(strokeThick);
            trackPaint.setStyle(Paint.Style.STROKE);

            arcPaint = new Paint();
            arcPaint.setColor(colorOf(R.color.primary_3));
            arcPaint.setAntiAlias(true);
            arcPaint.setStrokeWidth(strokeThick);
            arcPaint.setStyle(Paint.Style.STROKE);

            latencyArcPaint = new Paint(arcPaint);
            latencyArcPaint.setColor(colorOf(R.color.primary_3));

            progressPaint = new Paint(arcPaint);
            progressPaint.setColor(colorOf(R.color.white));
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(strokeThin);

            highlightProgressPaint = new Paint(progressPaint);
            highlightProgressPaint.setColor(colorOf(R.color.primary_3));

            // Both fields point to one Paint object, so any change to progressPaint also restyles
            // the needle.
            needlePaint = progressPaint; /* Same styling */

            ringPaint = new Paint(arcPaint);
            ringPaint.setColor(colorOf(R.color.primary_3));
            ringPaint.setStrokeWidth(1 * scale);
            ringPaint.setStyle(Paint.Style.STROKE);

            centerPaint = new Paint(arcPaint);
            centerPaint.setColor(colorOf(R.color.primary_3));
            centerPaint.setStyle(Paint.Style.FILL);


            // Left without a shader here; onDraw attaches the sweep gradient once the diameter is
            // known.
            sweepPaint = new Paint();
        }
    }

    /**
     * If the dial animation is running, cancels it and sweeps the rest of
     * the dial up to its end, then draws the progressing dial.
     *
     * @param canvas -- the canvas to draw to
     */
    public final void drawAnimated(Canvas canvas) {
        // Expects animator to be assigned before any state that reaches this method is drawn; the
        // animating check stops a second catch-up from starting.
        if (animator.isRunning() && !animating) {
            animating = true;

            animator.cancel();

            /* Sweep the remaining arc up to 270 degrees */
            final float startAngle = currentAngle;
            // Animates only the remaining span, e.g. from startAngle 90 the value runs 0 to 180
            // and currentAngle runs 90 to 270.
            ValueAnimator catchUpAnimator = ValueAnimator.ofFloat(0f, 270.f - startAngle);
            catchUpAnimator.addUpdateListener(animation -> {
                currentAngle = (float) animation.getAnimatedValue() + startAngle;
                // Rescales the remaining span to 0..270, e.g. currentAngle 180 from start 90 gives
                // 90 * 270 / 180 = 135, so the labels fill in over the 600 ms.
                progressAngle = ((currentAngle - startAngle) * 270) / (270.f - startAngle);
                invalidate();
            });

            catchUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                }
            });
            catchUpAnimator.setInterpolator(new LinearInterpolator());
            catchUpAnimator.setDuration(600).start();

            /* Render only accomplished ticks */
            drawProgressing(canvas);
        } else {
            drawProgressing(canvas);
        }
    }

    public final void drawArc(Canvas canvas, float angle, Paint p) {
        // Insets the bounds by half the stroke width so the full stroke stays inside the square
        // view.
        final float bnd = diameter - p.getStrokeWidth() / 2.f;
        arcRect.set(0 + p.getStrokeWidth() / 2.f, 0 + p.getStrokeWidth() / 2.f, bnd, bnd);
        canvas.drawArc(arcRect, 135f, angle, false, p);
    }

    public final void drawTrackCached(Canvas canvas) {
        // Built once at the first canvas size and reused, since the full 270-degree track never
        // changes.
        if (arcBitmap == null) {
            arcBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas arcCanvas = new Canvas(arcBitmap);

            /* Track painting is constant here. So cache it. */
            drawArc(arcCanvas, 270.0f, arcPaint);
        }
        canvas.drawBitmap(arcBitmap, 0, 0, null);
    }

    public final void drawDialState(Canvas canvas) {
        // dialBitmap is shared with drawProgressing; whichever of the two creates it first decides
        // its content, and only this method adds the inner ring.
        if (dialBitmap == null) {
            dialBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas dialCanvas = new Canvas(dialBitmap);

            drawTrackCached(dialCanvas);

            drawTickMarks(dialCanvas, gridPaint);

            dialCanvas.drawCircle(canvas.getWidth() / 2.f, canvas.getHeight() / 2.0f, radius / 2, ringPaint);
        }
        canvas.drawBitmap(dialBitmap, 0, 0, null);

        /* Now draw the progress */
        drawArc(canvas, currentAngle, progressPaint);
    }

    public final void drawFinished(Canvas canvas) {
        drawTrackCached(canvas);
        drawArc(canvas, currentAngle, trackPaint);

        // Inset by the full track stroke width, so the gradient wedge sits inside the thick arc.
        float bnd = diameter - trackPaint.getStrokeWidth();
        final RectF rect = new RectF(0 + trackPaint.getStrokeWidth(), 0 + trackPaint.getStrokeWidth(), bnd, bnd);
        // useCenter true fills a pie slice from the centre out to currentAngle with the sweep
        // gradient.
        canvas.drawArc(rect, 135f, currentAngle, true, sweepPaint);

        drawTickMarks(canvas, tickPaint);
        drawTicks(canvas, 1f);

        drawArc(canvas, 270.0f, progressPaint);

        canvas.drawCircle(diameter / 2, diameter / 2, radius / 2, ringPaint);
        canvas.drawCircle(diameter / 2, diameter / 2, radius / 2, centerPaint);

        // A needle from the rim inward by textRadiusOffset at the current angle, with currentAngle
        // in degrees turned into radians.
        drawNeedle(canvas, Angles.toRadians(currentAngle), textRadiusOffset, needlePaint);
    }

    public final void drawTicks(Canvas canvas, float fraction) {
        // Shows a share of the 16 labels, e.g. fraction 0.5 rounds to 8 labels, 0 through 20.
        final int tickCount = Math.round(SPEED_STEPS.length * fraction);
        for (int i = 0; i < tickCount; i++) {
            double currentAngle = ((i * tickStep) + startOffset);
            String text = Formats.numberFormat.format((long) SPEED_STEPS[i]);
            float textWidth = textPaint.measureText(text);
            // Half the label's height and width projected on the radius; pulling the text inward
            // by these keeps labels near the arc from overlapping it.
            double eh = Math.abs(textPaint.getTextSize() * Math.cos(currentAngle)) / 2.0d;
            double ew = Math.abs(textWidth * Math.sin(currentAngle)) / 2.0d;

            // Labels sit on a circle 35 scaled units inside the rim, inside the tick marks.
            float radius = diameter / 2 - (35 * scale);

            // Subtracting sine from x and adding cosine to y puts angle 45 degrees, i.e. label 0,
            // at the bottom-left, going clockwise.
            canvas.drawText(text, (float) (diameter / 2
                    - ((radius - ew) * Math.sin(currentAngle))), (float) (diameter / 2 + ((radius - eh) * Math.cos(currentAngle))), textPaint);
        }
    }

    public final void drawProgressing(Canvas canvas) {

        if (dialBitmap == null) {
            dialBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas dialCanvas = new Canvas(dialBitmap);

            drawTrackCached(dialCanvas);

            drawTickMarks(dialCanvas, gridPaint);
        }
        canvas.drawBitmap(dialBitmap, 0, 0, null);

        /* Now draw the progress */
        drawArc(canvas, currentAngle, progressPaint);

        drawTicks(canvas, (1.f * progressAngle / 270.f));
    }


    public final void drawNeedle(Canvas canvas, double angle, float offset, Paint paint) {

        // Angle 0 here maps to the dial's bottom-left start, matching the labels and arcs.
        double currentAngle = angle + startOffset;

        // Draws from the rim inward by offset, so the same routine draws both the tick marks and
        // the needle.
        canvas.drawLine((float) (diameter / 2
                                - diameter / 2 * Math.sin(currentAngle)),
                (float) (diameter / 2 + diameter / 2 * Math.cos(currentAngle)),
                (float) (diameter / 2
                        - (diameter / 2 - offset) * Math.sin(currentAngle)),
                (float) (diameter / 2 + (diameter / 2 - offset)
                        * Math.cos(currentAngle)), paint);
    }

    public final void drawTickMarks(Canvas canvas, Paint paint) {
        /* One tick mark every 3 degrees over the 270 degree arc */
        final double stepAngle = Angles.toRadians(3.0);
        // 90 marks at 0, 3, ... 267 degrees; no mark is drawn at 270 itself.
        for (int i = 0; i < 270 / 3; i++) {
            // Every tenth mark, i.e. each 30 degrees, takes the long length.
            boolean isLine = !((i % 10) == 0);
            double currentAngle = (i * stepAngle);

            drawNeedle(canvas, currentAngle, isLine ? tickLengthShort : tickLengthLong, paint);
        }
    }

    /**
     * Every paint color in the constructor and in onDraw passes through this helper.
     */
    public final int colorOf(int res) {
        return a.c(getContext(), res);
    }

    public void setValue(long value, SpeedtestState state) {
        /* while latency is running the dial angle is left unchanged */
        this.state = state;
        this.value = value;
        // The value is divided by 1000 before being matched against the labels.
        final float speed = value / (float) 1000;
        // Defaults to the last label, so a speed above 2000 is interpolated from the 1500 to 2000
        // gap.
        int index = CustSpeedtestDial.SPEED_STEPS.length - 1;
        if (state != SpeedtestState.LATENCY_RUNNING) {
            for (int i = 0; i < CustSpeedtestDial.SPEED_STEPS.length; i++) {
                if (CustSpeedtestDial.SPEED_STEPS[i] >= speed) {
                    index = i;
                    break;
                }
            }
            float angle = 0f;
            // With speed at or below 0 the first label, 0, matches, so the angle stays 0 and index
            // - 1 is never read.
            if (CustSpeedtestDial.SPEED_STEPS[index] != 0) {
                // Whole gaps passed plus the fraction of the current gap, times 18 degrees; e.g.
                // 25000 gives speed 25, index 7 (label 30), so (5 / 10 + 6) * 18 = 117 degrees.
                angle = ((speed - CustSpeedtestDial.SPEED_STEPS[index - 1])
                        / (CustSpeedtestDial.SPEED_STEPS[index] - CustSpeedtestDial.SPEED_STEPS[index - 1])
                        + index - 1)
                        * tickSweep;
            }
            // Caps the angle at 270, e.g. speed 3000 gives (3 + 14) * 18 = 306, which drops to
            // 270.
            currentAngle = Math.min(angle, tickSweep * (CustSpeedtestDial.SPEED_STEPS.length - 1));
        }

        // During the catch-up sweep its update listener invalidates each frame, so a redraw here
        // is skipped.
        if (!animating) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs only on the first draw, since diameter is never reset, so the size and gradient are
        // fixed from then on.
        if (this.diameter == 0) {
            this.diameter = canvas.getWidth();
            this.radius = diameter / 2.0f;


            final int bluecolor = colorOf(R.color.primary_1);
            final int darkbluecolor = colorOf(R.color.accent_dark_blue);
            final int[] sweepcolors = {bluecolor, bluecolor, darkbluecolor, darkbluecolor};
            // Blue holds over the first 135 degrees of the sweep, then blends into dark blue,
            // which holds from 270 degrees on.
            SweepGradient sweepGradient = new SweepGradient(diameter / 2.0f, diameter / 2.0f, sweepcolors,
                    new float[]{0f, 0.375f, 0.75f, 1f});

            Matrix matrix = new Matrix();
            // Rotating the gradient about the centre by 45 degrees shifts where its colors fall
            // relative to the dial's arc.
            matrix.preRotate(45f, diameter / 2, diameter / 2);
            sweepGradient.setLocalMatrix(matrix);

            sweepPaint.setShader(sweepGradient);
        }

        // Drawing paths are chosen by the enum's ordinal, so reordering SpeedtestState constants
        // changes which path each state takes; ordinals 5 and 6 draw nothing.
        switch (state.ordinal()) {
            case 0: {
                drawDialState(canvas);
            }
            break;
            case 1: {
                if (!animating) {
                    drawDialState(canvas);
                } else {
                    drawAnimated(canvas);
                }
            }
            break;

            case 2:
            case 3: {
                drawAnimated(canvas);
            }
            break;

            case 4: {
                if (!animating) {
                    drawFinished(canvas);
                } else {
                    drawAnimated(canvas);
                }
            }
            break;

            case 9: {
                if (latencyBitmap == null) {
                    latencyBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas latencyCanvas = new Canvas(latencyBitmap);

                    drawArc(latencyCanvas, 270.0f, latencyArcPaint);
                    drawTickMarks(latencyCanvas, gridPaint);
                    drawArc(latencyCanvas, 270.0f, highlightProgressPaint);

                    draw(latencyCanvas);
                }

                canvas.drawBitmap(latencyBitmap, 0, 0, null);
            }
            break;

            // These ordinals always draw the final dial, without checking animating.
            case 7:
            case 8: {
                drawFinished(canvas);
            }
            break;
        }
    }
}
