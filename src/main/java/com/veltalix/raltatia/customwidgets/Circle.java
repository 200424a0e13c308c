/*
 * Draws a ring gauge with a value in its centre. onMeasure passes the spec size to setViewSize,
 * which derives radiusOffset, and onDraw uses it with arcPadding to draw a thin full circle, a
 * thicker arc from twelve o'clock sweeping progress degrees, and optional label, value and unit
 * text. valueToAngle maps numbers in minValue..maxValue to 0..360 degrees; setValue sets the angle
 * at once, while animateValue starts a ValueAnimator whose updates go to CircleUpdateListener.
 * Each constructor ends with initPaints, so color changes made earlier are only stored until the
 * paints exist.
 */
package com.veltalix.raltatia.customwidgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import com.veltalix.raltatia.R;

import shared.app.main.StyleableAttrs;
import shared.app.main.anim.CircleUpdateListener;
import shared.tools.common.ui.display.DisplayUtils;

import java.text.DecimalFormat;
import java.text.Format;

public class Circle extends View {
   public static final String TAG = "Circle";
   public String valueText;
   /**
    * The number printed in the centre; progress holds the arc sweep in degrees, and the two are
    * set separately.
    */
   public float value = 0.0F;
   public int color = -1;
   public int textColor = -1;
   public float progress = 0.0F;
   public float minValue = 0.0F;
   /**
    * With the default range 0..360, valueToAngle returns its input unchanged, e.g. 90 gives 90
    * degrees.
    */
   public float maxValue = 360.0F;
   public int valueTextSize = 100;
   public int labelTextSize = 50;
   public float arcWidth;
   public float arcPadding;
   public float maxAwesomePingValue = 100.0F;
   public boolean showInvertedValue = false;
   public PointF center = null;
   public float radiusOffset = 0.0F;
   public Paint arcPaint = null;
   public Paint textPaint = null;
   public ValueAnimator valueAnimator = null;
   public Interpolator interpolator = null;
   public DecimalFormat numberFormat;
   public float strokeWidth;
   public String unit;
   public String label;
   public boolean showValueLabel;
   public int labelTopOffset;           // the offset from the top of the view
   public int valueLabelOffset;         // the offset from the numerical value
   public float viewHeight;
   public float viewWidth;

   {
      // Runs before each constructor body: strokeWidth 5 gives arcWidth 20 and arcPadding 10,
      // which the attribute constructor replaces with dp-based sizes.
      viewHeight = 0.0F;
      viewWidth = 0.0F;
      radiusOffset = 0.0F;
      strokeWidth = 5.0F;
      arcWidth = 4.0F * strokeWidth;
      arcPadding = 2.0F * strokeWidth;
      center = null;
      arcPaint = null;
      textPaint = null;
      valueAnimator = null;
      interpolator = null;
      numberFormat = new DecimalFormat("0.0");
      unit = "";
      label = "";
      showValueLabel = true;
      labelTopOffset = 8;
      valueLabelOffset = 20;
   }

   public Circle(Context context) {
      super(context);
      initPaints();
   }

   public Circle(Context context, AttributeSet attributeset) {
      super(context, attributeset);
      // Styled attributes are read by index from StyleableAttrs.custom; the array is recycled in
      // the finally block.
      TypedArray typedarray =
          context.getTheme().obtainStyledAttributes(attributeset, StyleableAttrs.custom, 0, 0);
      // in the editor, skip the attributes, showing just the empty Circle layout
      if (!isInEditMode()) {
         try {
            setLabel(typedarray.getString(3));
            setShowValueLabel(typedarray.getBoolean(12, true));
            setShowInvertedValue(typedarray.getBoolean(10, false));
            setColor(typedarray.getColor(1, -1));
            setTextColor(typedarray.getColor(13, -1));
            // Each bound is checked against the other's current value, so the minimum is validated
            // against the default maximum of 360 before the attribute maximum is applied; e.g. 0
            // then 100 passes both checks.
            setMinValue(typedarray.getInteger(7, 0));
            setMaxValue(typedarray.getInteger(6, 360));
            setUnit(typedarray.getString(16));
            labelTopOffset =
                (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
            valueLabelOffset =
                (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);
            // Must follow the bounds, since the initial angle is computed with the min and max
            // just set.
            progress = valueToAngle(typedarray.getInteger(17, 0));
            valueTextSize = typedarray.getDimensionPixelSize(15, DisplayUtils.dpToPx(context, 100));
            labelTextSize = typedarray.getDimensionPixelSize(14, DisplayUtils.dpToPx(context, 100));
            strokeWidth = DisplayUtils.dpToPx(context, 2);
            arcWidth = DisplayUtils.dpToPx(context, 6);
            arcPadding = DisplayUtils.dpToPx(context, 4);
            String numberFormatString = typedarray.getString(8);
            // A missing or empty pattern keeps the default, and a pattern DecimalFormat rejects is
            // caught and replaced by it.
            if (numberFormatString != null && !numberFormatString.isEmpty()) {
               try {
                  numberFormat = new DecimalFormat(typedarray.getString(8));
               } catch (Exception e) {
                  // fall back to the default format
                  numberFormat = new DecimalFormat("0.0");
               }
            } else {
               numberFormat = new DecimalFormat("0.0");
            }
         } finally {
            typedarray.recycle();
         }
      }
      // Runs after the attributes so the paints pick up the parsed colors and stroke width; in
      // edit mode they get the field defaults, where -1 is opaque white.
      initPaints();
   }

   /**
    * Clamps the input to 0, then maxValue, then minValue, and maps it linearly to degrees. With
    * min 0 and max 100, 25 gives 90 and 150 is clamped to 100, giving 360. A zero range divides by
    * 1 instead.
    */
   public final float valueToAngle(float input) {
      if (input < 0.0F) {
         input = 0.0F;
      }
      if (input > maxValue) {
         input = maxValue;
      }
      if (input < minValue) {
         input = minValue;
      }
      final float diff = maxValue - minValue;
      return 360F * (input - minValue) / (diff != 0.0f ? diff : 1.0f);
   }

   public int getColor() {
      return color;
   }

   /**
    * Has no effect.
    */
   public void setColorChangeAnimationTime(int time) {
   }

   public float getMaxValue() {
      return maxValue;
   }

   public float getMinValue() {
      return minValue;
   }

   public float getRadius() {
      return radiusOffset + arcWidth / 2.0F;
   }

   public String getUnit() {
      return unit;
   }

   /**
    * Returns the arc angle in degrees, not the number shown in the centre.
    */
   public float getValue() {
      return progress;
   }

   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (center != null) {
         canvas.save();
         canvas.translate(center.x - radiusOffset, center.y - radiusOffset);
      }
      if (viewHeight == 0.0F || viewWidth == 0.0F) {
      } else {
         // The base circle uses arcPaint at its thin strokeWidth; the arc below temporarily widens
         // the same paint and the width is reset right after.
         canvas.drawCircle(viewWidth / 2, viewHeight / 2, radiusOffset - arcPadding, arcPaint);
         arcPaint.setStrokeWidth(arcWidth);
         RectF rectF = new RectF((viewWidth / 2) - radiusOffset + arcPadding,
             (viewHeight / 2) - radiusOffset + arcPadding,
             (viewWidth / 2) + radiusOffset - arcPadding,
             (viewHeight / 2) + radiusOffset - arcPadding);
         // Starts at -90 degrees (twelve o'clock) and sweeps clockwise; a progress of 0 or less
         // still draws 1 degree so a dot stays visible.
         canvas.drawArc(rectF, -90F, progress <= 0.0F ? 1.0F : progress, false, arcPaint);
         arcPaint.setStrokeWidth(strokeWidth);

         if (label != null && (!label.isEmpty())) {
            textPaint.setTextSize(labelTextSize);
            canvas.drawText(label, viewWidth / 2, labelTopOffset + arcPadding, textPaint);
         }
         if (showValueLabel) {
            textPaint.setTextSize(valueTextSize);
            // if there is no value, show a hyphen
            if (value < 0.0f) {
               valueText = "-";
            } else if (showInvertedValue && (value > -0.1f && value < 0.1f)) {
               // Reached for inverted gauges whose value lies strictly between -0.1 and 0.1, which
               // after the check above means 0 up to 0.1.
               valueText = "\u221E";
            } else {
               valueText = numberFormat.format(value);
            }
            // The value is drawn arcPadding below the centre and the unit a further
            // valueLabelOffset lower, in the smaller labelTextSize.
            canvas.drawText(valueText, viewWidth / 2, (viewHeight / 2) + arcPadding, textPaint);
            textPaint.setTextSize(labelTextSize);
            canvas.drawText(unit, viewWidth / 2, (viewHeight / 2) + arcPadding + valueLabelOffset,
                textPaint);
         }
      }
      if (center != null) {
         canvas.restore();
      }
   }

   /**
    * Uses the spec sizes whatever their mode and hands them to setViewSize before recording them.
    */
   public void onMeasure(int widthInt, int heightInt) {
      int widthSize = MeasureSpec.getSize(widthInt);
      int heightSize = MeasureSpec.getSize(heightInt);
      setViewSize(widthSize, heightSize);
      int widthSpec = MeasureSpec.getSize(widthInt);
      int heightSpec = MeasureSpec.getSize(heightInt);
      this.setMeasuredDimension(widthSpec, heightSpec);
      super.onMeasure(widthInt, heightInt);
      invalidate();
   }

   public void setColor(int newColor) {
      color = newColor;
      // set the color only if the arcPaint has been created
      if (arcPaint != null) {
         arcPaint.setColor(color);
         postInvalidate();
      }
   }

   public void setLabel(String label_) {
      label = label_;
   }

   public void setMaxAwesomePingValue(float maxPing) {
      maxAwesomePingValue = maxPing;
   }

   /**
    * The maximum must be at least 0 and strictly above the current minimum; with minValue 10, both
    * setMaxValue(10) and setMaxValue(5) throw.
    */
   public void setMaxValue(float newMax) {
      if (newMax < 0) {
         throw new IllegalArgumentException("maxValue < 0");
      } else if (newMax < minValue) {
         throw new IllegalArgumentException("maxValue < mMinValue");
      } else if (newMax == minValue) {
         throw new IllegalArgumentException("maxValue == mMinValue");
      }
      maxValue = newMax;
   }

   public void setMinValue(float newMin) {
      if (newMin < 0) {
         throw new IllegalArgumentException("minValue < 0");
      } else if (newMin > maxValue) {
         throw new IllegalArgumentException("minValue > mMaxValue");
      } else if (newMin == maxValue) {
         throw new IllegalArgumentException("minValue == mMaxValue");
      }
      minValue = newMin;
   }

   public void setNumberFormat(Format format) {
      // Only DecimalFormat instances are accepted; any other Format fails the cast with
      // ClassCastException.
      numberFormat = ((DecimalFormat) format);
   }

   public void setShowInvertedValue(boolean flag) {
      showInvertedValue = flag;
   }

   public void setShowValueLabel(boolean flag) {
      showValueLabel = flag;
   }

   public void setTextColor(int newColor) {
      textColor = newColor;
      if (textPaint != null) {
         textPaint.setColor(textColor);
      }
   }

   public void setUnit(String unit_) {
      unit = unit_;
   }

   public void setValue(float newValue) {
      // Values of 0 or less are ignored. When inverted, the angle is measured from the top of the
      // range: with max 360, a value of 60 gives 300 degrees.
      if (newValue <= 0.0f) {
         return;
      }
      value = newValue;
      progress = (showInvertedValue ? valueToAngle(maxValue - newValue) : valueToAngle(newValue));
      postInvalidate();
   }

   public void setViewSize(float width, float height) {
      viewWidth = width;
      viewHeight = height;
      // A wide view takes half its height as radius; otherwise half the width minus arcPadding and
      // 15 dp, e.g. width 300, arcPadding 8 and 15 dp as 30 px give 112.
      if (viewWidth > viewHeight) {
         radiusOffset = viewHeight / 2f;
      } else {
         radiusOffset =
             (viewWidth / 2f) - arcPadding - DisplayUtils.dpToPx(getContext(), 15);
      }
      postInvalidate();
   }

   /**
    * Initialize the paint variables and the animation interpolator
    */
   public final void initPaints() {
      // Flag 1 is Paint.ANTI_ALIAS_FLAG; round caps give the arc rounded ends.
      arcPaint = new Paint(1);
      arcPaint.setStyle(Paint.Style.STROKE);
      arcPaint.setStrokeWidth(strokeWidth);
      arcPaint.setColor(color);
      arcPaint.setStrokeCap(Paint.Cap.ROUND);

      textPaint = new Paint(1);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(textColor);
      textPaint.setTextSize(valueTextSize);
      textPaint.setTextAlign(Paint.Align.CENTER);
      // initialize the interpolator of the animation
      if (Build.VERSION.SDK_INT >= 21) {
         interpolator = AnimationUtils
             .loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
      } else {
         interpolator = new AnticipateOvershootInterpolator();
      }
   }

   public void animateValue(float newValue) {
      animateValue(newValue, null);
   }

   public void animateValue(float newValue, View view_) {
      // ignore non-positive values unless inverted values are shown
      if (newValue <= 0f && !showInvertedValue) {
         return;
      }
      value = newValue;
      // a non-positive inverted value is animated as a very large one
      if (newValue <= 0f && showInvertedValue) {
         // A non-positive inverted input is replaced by 100000 for the angle math while the
         // displayed value becomes 0.
         newValue = 100000f;
         value = 0f;
      }
      // if inverted, measure the value from maxValue
      float startValue = showInvertedValue ? maxValue - newValue : newValue;
      // Target before conversion: a start at 0 or below gives 2; inverted inputs above
      // maxAwesomePingValue give maxValue - input + maxAwesomePingValue; other inverted inputs
      // fill to maxValue; otherwise the input itself. With max 360 and awesome 100: inverted 150
      // gives 310, inverted 30 gives 360, inverted 0 (now 100000) gives 2.
      float target = startValue <= 0.0f ? 2F : (showInvertedValue && newValue > maxAwesomePingValue)
          ? maxValue - newValue + maxAwesomePingValue
          : showInvertedValue ? maxValue : startValue;
      float targetAngle = valueToAngle(target);
      // Stops a running animation so it no longer feeds updates alongside the new one.
      if (valueAnimator != null && valueAnimator.isRunning()) {
         valueAnimator.end();
         valueAnimator.cancel();
      }
      // Starts from the stored progress angle and runs for 950 ms.
      valueAnimator = ValueAnimator.ofFloat(new float[] {progress, targetAngle});
      valueAnimator.setDuration(950);
      valueAnimator.setInterpolator(interpolator);
      valueAnimator.addUpdateListener(new CircleUpdateListener(this, view_));
      valueAnimator.start();
   }
}
