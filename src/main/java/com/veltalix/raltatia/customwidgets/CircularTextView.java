/*
 * A TextView label whose text, text color and tinted background follow a PerformanceLevel. Both
 * constructors end up in setPerformance, which picks a result string and calls setColorByResult;
 * that chooses one of four background pairs, using the shadow variant when showShadow is set,
 * tints it with a ColorPalette color and reapplies padding through initLayout. The attribute
 * constructor reads the compact and shadow flags before the level because setPerformance's text
 * and background depend on them, and label text or color attributes read afterward override what
 * setPerformance set.
 */
package com.veltalix.raltatia.customwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import android.support.v7.widget.AppCompatTextView;

import com.veltalix.raltatia.R;

import shared.app.main.StyleableAttrs;
import shared.app.main.model.PerformanceLevel;
import shared.app.main.util.ColorPalette;
import shared.tools.common.ui.display.DisplayUtils;

public class CircularTextView extends AppCompatTextView {
   public static final String TAG = "CircularTextView";
   public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FFFFFF");
   /**
    * Used for resource and theme lookups in setPerformance and setColorByResult; the constructors
    * assign it before their first call to either.
    */
   public Context context = null;
   public boolean compactLabel = false;
   public PerformanceLevel performance = null;
   public String labelText = null;
   public int labelTextColor = 0;
   public boolean showShadow = false;

   public CircularTextView(Context context1) {
      super(context1, null, android.R.attr.textViewStyle);
      context = context1;
      setPerformance(PerformanceLevel.POOR);
      initLayout();
   }

   public CircularTextView(Context context1, AttributeSet attributeset) {
      super(context1, attributeset, android.R.attr.textViewStyle);
      context = context1;
      // Text size comes from a dimension resource in pixels, set before any attribute is applied.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.small));
      TypedArray typedarray =
          context.getTheme().obtainStyledAttributes(attributeset, StyleableAttrs.custom, 0, 0);

      try {
         setStyle(typedarray.getBoolean(9, false));
         setShowShadow(typedarray.getBoolean(11, false));
         setPerformance(typedarray.getInteger(0, 0));
         setLabelText(typedarray.getString(4));
         // Applied only when the attribute is present; otherwise the level's text color from
         // setColorByResult stays.
         if (typedarray.hasValue(5)) {
            setLabelTextColor(typedarray.getColor(5, DEFAULT_TEXT_COLOR));
         }
      } catch (Exception e) {
         // invalid attributes are ignored
      } finally {
         // Recycled even when an attribute fails; an exception skips the remaining setters, but
         // initLayout below still runs.
         typedarray.recycle();
      }
      initLayout();
   }

   /**
    * Maps attribute values 1, 2 and 3 to OK, VERY_GOOD and AWESOME; 0, the default, and any other
    * value give POOR.
    */
   private void setPerformance(int performanceValue) {
      switch (performanceValue) {
         default:
            setPerformance(PerformanceLevel.POOR);
            return;
         case 1: // '\001'
            setPerformance(PerformanceLevel.OK);
            return;
         case 2: // '\002'
            setPerformance(PerformanceLevel.VERY_GOOD);
            return;
         case 3: // '\003'
            setPerformance(PerformanceLevel.AWESOME);
            return;

      }
   }

   /**
    * Centres the text and sets 10 dp horizontal and 5 dp vertical padding. It is called again
    * after each background change because setting a background drawable can replace the view's
    * padding with the drawable's own.
    */
   public void initLayout() {
      int hpadding = 0;
      int vpadding = 0;
      setGravity(Gravity.CENTER);
      hpadding = DisplayUtils.dpToPx(getContext(), 10);
      vpadding = DisplayUtils.dpToPx(getContext(), 5);
      setPadding(hpadding, vpadding, hpadding, vpadding);
   }

   public String getLabelText() {
      return labelText;
   }

   public int getLabelTextColor() {
      return labelTextColor;
   }

   /**
    * Get the value of the performance if it has been set
    *
    * @return the performance of this TextView, NULL if no value has been set
    */
   public PerformanceLevel getPerformance() {
      return performance;
   }

   /**
    * Derive the color of this TextView background border from the given value
    */
   @SuppressWarnings("deprecation")
   public void setColorByResult(PerformanceLevel performanceLevel) {
      performance = performanceLevel;
      // These defaults are overwritten by every branch below, POOR included.
      int colorResult = ColorPalette.INSTANCE.getColorPoor();
      int colorText = ColorPalette.INSTANCE.getColorPoorText();
      int backgroundId = R.drawable.background_color_1_border_transparent;
      switch (performanceLevel) {
         case AWESOME:
            backgroundId =
                (showShadow) ? R.drawable.background_color_4_border_transparent_with_shadow
                    : R.drawable.background_color_4_border_transparent;
            colorResult = ColorPalette.INSTANCE.getColorAwesome();
            colorText = ColorPalette.INSTANCE.getColorAwesomeText();
            break;
         case VERY_GOOD:
            backgroundId =
                (showShadow) ? R.drawable.background_color_3_border_transparent_with_shadow
                    : R.drawable.background_color_3_border_transparent;
            colorResult = ColorPalette.INSTANCE.getColorVeryGood();
            colorText = ColorPalette.INSTANCE.getColorVeryGoodText();
            break;
         case OK:
            backgroundId =
                (showShadow) ? R.drawable.background_color_2_border_transparent_with_shadow
                    : R.drawable.background_color_2_border_transparent;
            colorResult = ColorPalette.INSTANCE.getColorOk();
            colorText = ColorPalette.INSTANCE.getColorOkText();
            break;
         case POOR:
         default:
            backgroundId =
                (showShadow) ? R.drawable.background_color_1_border_transparent_with_shadow
                    : R.drawable.background_color_1_border_transparent;
            colorResult = ColorPalette.INSTANCE.getColorPoor();
            colorText = ColorPalette.INSTANCE.getColorPoorText();
            break;

      }
      Drawable shadow = null;
      // From API 21 the shadow is resolved against the stored context's theme.
      if (Build.VERSION.SDK_INT >= 21) {
         shadow = getResources().getDrawable(R.drawable.label_shadow, context.getTheme());
      } else {
         //noinspection deprecation
         shadow = getResources().getDrawable(R.drawable.label_shadow);
      }

      // The background resources must be layer lists for this cast. mutate gives this view its own
      // copy, so the SRC_ATOP tint, which recolors only non-transparent pixels, does not spread to
      // other users of the same resource.
      LayerDrawable ld = (LayerDrawable) getResources().getDrawable(backgroundId);
      if (ld != null) {
         ld.mutate()
             .setColorFilter(colorResult, PorterDuff.Mode.SRC_ATOP);
         setBackgroundDrawable(ld);
         if (shadow != null) {
            // Replaces the layer with id labelShadow in the drawable already set as background.
            ld.setDrawableByLayerId(R.id.labelShadow, shadow);
         }
      } else {
         setBackgroundResource(backgroundId);
      }
      // Text color is applied after the background; in the attribute constructor a later
      // setLabelTextColor overrides it.
      setTextColor(colorText);
      initLayout();
   }

   /**
    * Set the string to be displayed by this TextView
    *
    * @param labelText_ a string to be shown when the CircularTextView is displayed.
    */
   public void setLabelText(String labelText_) {
      // Null or empty input is ignored and the previous text stays.
      if (labelText_ == null || labelText_.isEmpty()) {
         return;
      }
      labelText = labelText_;
      // In compact style only the first character is shown, e.g. a label Tests displays T.
      setText(compactLabel ? "" + labelText.charAt(0) : labelText);
      postInvalidate();
   }

   public void setLabelTextColor(int newColor) {
      labelTextColor = newColor;
      setTextColor(labelTextColor);
      postInvalidate();
   }

   public void setShowShadow(boolean flag) {
      showShadow = flag;
      postInvalidate();
   }

   public void setStyle(boolean flag) {
      compactLabel = flag;
   }

   public void setPerformance(PerformanceLevel performanceLevel) {
      // A null level is ignored, leaving text and background unchanged.
      if (performanceLevel == null) {
         return;
      }
      performance = performanceLevel;
      // POOR keeps this default string; the other levels replace it before recoloring.
      String resultText = context.getResources().getString(R.string.result_keep_going);
      switch (performanceLevel) {
         case AWESOME:
            resultText = context.getResources().getString(R.string.result_awesome);
            setColorByResult(performanceLevel);
            break;
         case VERY_GOOD:
            resultText = context.getResources().getString(R.string.result_very_good);
            setColorByResult(performanceLevel);
            break;
         case OK:
            resultText = context.getResources().getString(R.string.result_getting_there);
            setColorByResult(performanceLevel);
            break;
         case POOR:
         default:
            setColorByResult(performanceLevel);
            break;
      }
      // Text is set only when the chosen string is longer than one character; in compact style
      // only its first character is shown.
      if (resultText.length() > 1) {
         setText(compactLabel ? resultText.charAt(0) + "" : resultText);
      }
   }
}
