/*
 * Draws a ring chart in one of two modes. In simple mode, update stores a fraction and up to four
 * strings. initPaints then rebuilds paints and arcs for the current size, and buildBitmap paints a
 * grey ring plus a coloured arc into a 300x300 offscreen bitmap. onDraw erases the bitmap's
 * centre, copies it centred into the view and writes the texts inside. In slice mode, setSlices
 * turns each slice value into a percent and a running offset, and onDraw fills one arc per slice
 * from a shared palette, each pushed slightly outward. onMeasure runs initPaints on every measure
 * pass, so all paint and arc state follows the last measured size.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;
import android.widget.TextView;

import com.veltalix.raltatia.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CustPieChartView extends View {

    /**
     * Holds PieSlice objects as given by setSlices; computeSlices writes percent and offset back
     * into these same objects.
     */
    private List slices;
    private Paint labelPaint, basePaint, greyPaint, ringPaint, arcPaint, strokePaint, redPaint, clearPaint;
    /**
     * Side of the square drawing area in pixels: the smaller view side, capped at 300 to match the
     * bitmap. A 480x320 view gives 300; a 200x250 view gives 200.
     */
    int diameter;
    private float offset = 0;
    int ringMargin = 15;
    float currentAngle = -10;
    private Paint darkTextPaint, smallTextPaint, valueTextPaint;
    int labelGap = 10, textGap = 15;
    /**
     * Static, so every instance shares it. initPaints clears and refills it, which means the last
     * view to measure supplies the paint objects that onDraw picks by slice position.
     */
    private static List paintList = new ArrayList();
    /**
     * True for fraction-and-text drawing. setSlices sets it to false and update sets it back.
     */
    private boolean simpleMode = true;
    private Paint greyBluePaint;
    private Paint darkerBluePaint;
    private Paint lightGreyPaint;
    private SliceArc fullArc;
    private SliceArc fractionArc;
    private PieSlice centerSlice;
    /**
     * Taken as a share of the full circle: buildBitmap sweeps fraction * 360 degrees, so 0.25
     * gives 90 degrees. A value of 0 or below draws the ring alone.
     */
    private float fraction = 0.1f;
    private String primaryText = "";
    private String primaryValue = "";
    private String secondaryValue = "";
    private String secondaryText = "";
    private float largeTextSize;
    private float mediumTextSize;
    private float smallTextSize;
    private List arcs;
    private boolean hideLabels = false;
    private static String TAG = "CustPieChartView";

    public CustPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustPieChartView(Context context) {
        super(context);
    }

    /**
     * Passes the caller's secondaryText as both primaryValue and secondaryValue and leaves the
     * view's secondaryText empty. That empty text makes onDraw use the single centred line.
     */
    public final void update(float fraction, String primaryText, String secondaryText) {
        update(fraction, primaryText, secondaryText, secondaryText, "", false);
    }

    /**
     * Before the first measure, viewWidth and viewHeight are still 0, so diameter and the text
     * sizes come out as 0 until onMeasure runs initPaints again. invalidate only schedules a
     * redraw, and hideLabels is read when that draw happens.
     */
    public final void update(float fraction, String primaryText, String primaryValue, String secondaryValue, String secondaryText, boolean hideLabels) {
        this.simpleMode = true;
        this.fraction = fraction;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.initPaints(this.viewWidth, this.viewHeight);
        this.buildBitmap();
        this.invalidate();
        this.hideLabels = hideLabels;
    }

    public CustPieChartView(Context context, int w, int h) {
        super(context);
    }

    /**
     * The list is kept by reference, and percentages are computed at once.
     */
    public final void setSlices(ArrayList slices) {
        simpleMode = false;
        this.slices = slices;
        this.computeSlices();
    }

    /**
     * Two passes over the slices: the first sums the values, and the second sets each percent to
     * value/total*100 and each offset to the sum of the earlier percents. Values 1 and 3 give
     * total 4, percents 25 and 75, and offsets 0 and 25. If the values sum to 0, float division
     * makes the percents NaN or infinite.
     */
    private void computeSlices() {
        float total = 0f, base = 0f;
        for (PieSlice piece : (List<PieSlice>) slices) {
            total += piece.value;
        }

        for (PieSlice piece : (List<PieSlice>) slices) {
            piece.percent = (piece.value / total) * 100;
            piece.offset = base;
            base += piece.percent;
        }

        // Arcs are rebuilt last, so each one is created from a slice whose percent and offset are
        // already set.
        arcs = new ArrayList();
        for (PieSlice s : (List<PieSlice>) slices) {
            arcs.add(new SliceArc(this, s));
        }
    }

    Bitmap buffer;
    Canvas bufferCanvas;

    /**
     * Each call allocates a new 300x300 bitmap. Both drawArc calls use centre wedges; onDraw later
     * erases the middle to leave a ring. Angles run clockwise from 3 o'clock, so the coloured arc
     * starts at 180 degrees, on the left. The grey part starts 2 degrees after the arc ends and
     * stops 2 degrees before it begins. For fraction 0.25: the arc covers 180 to 270, and the grey
     * part starts at 272 and sweeps 360 - 90 - 4 = 266 degrees, ending at 178. For 0.6, 216 + 182
     * = 398 exceeds 360, so the start becomes 216 - 180 + 2 = 38, the same angle reduced below
     * 360.
     */
    private void buildBitmap() {
        buffer = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        if (fraction > 0) {
            // draw ring first
            bufferCanvas.drawArc(fullArc, fraction * 360 + 180f + 2 > 360f ? fraction * 360 - 180f + 2 : fraction * 360 + 180f + 2, 360f - fraction * 360 - 4, true, ringPaint);

            // draw arc
            bufferCanvas.drawArc(fractionArc, 180f, fraction * 360, true, arcPaint);
        } else {
            // simply draw ring
            bufferCanvas.drawArc(fullArc, 0f, 360f, true, ringPaint);
        }
    }
    private int viewHeight, viewWidth;

    /**
     * Recreates every paint, arc and text size from w and h, and publishes this view's Resources
     * to Main.appResources, which onDraw and updateLabels read later.
     */
    private void initPaints(int w, int h) {
        this.viewHeight = h;
        this.viewWidth = w;
        Main.appResources = this.getResources();
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(0x333333);
        labelPaint = new Paint(basePaint);
        labelPaint.setTextSize(this.largeTextSize);
        labelPaint.setColor(0xffffffff);

        strokePaint = new Paint(labelPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(0x892e435c);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setARGB(255, 255, 160, 160);

        greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyPaint.setARGB(255, 160, 160, 160);

        darkTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkTextPaint.setARGB(255, 25, 25, 30);
        darkTextPaint.setTextSize(mediumTextSize);

        valueTextPaint = new Paint(darkTextPaint);
        valueTextPaint.setTextSize(largeTextSize);

        // The copy is taken before darkTextPaint changes colour, so small text keeps (25, 25, 30)
        // while dark text becomes (50, 50, 55).
        smallTextPaint = new Paint(darkTextPaint);
        darkTextPaint.setARGB(255, 50, 50, 55);
        smallTextPaint.setTextSize(smallTextSize);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0x889a9a9f);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(0xff9e0035);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        greyBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyBluePaint.setStyle(Paint.Style.FILL);
        greyBluePaint.setColor(Main.appResources.getColor(R.color.osm_greyblue));

        darkerBluePaint = new Paint(greyBluePaint);
        darkerBluePaint.setColor(Main.appResources.getColor(R.color.osm_darkerblue));

        lightGreyPaint = new Paint(darkerBluePaint);
        lightGreyPaint.setColor(Main.appResources.getColor(R.color.osm_grey));

        // Order fixes slice colours: index 0 light grey, 1 grey blue, 2 the arc colour, 3 darker
        // blue. onDraw indexes this list by slice position, so slice mode handles at most four
        // slices.
        paintList.clear();
        paintList.add(lightGreyPaint);
        paintList.add(greyBluePaint);
        paintList.add(arcPaint);
        paintList.add(darkerBluePaint);

        diameter = (int)(Math.min(Math.min(viewWidth, viewHeight),300));
        // Text sizes are only derived here, so the paints created above got the previous call's
        // sizes and are set again just below. Diameter 300 gives 37.5 for large and medium text
        // and 30 for small.
        this.largeTextSize = diameter / 8.0f;
        this.mediumTextSize = diameter / 8.0f;
        this.smallTextSize = diameter / 10.0f;
        labelPaint.setTextSize(this.largeTextSize);
        darkTextPaint.setTextSize(mediumTextSize);
        valueTextPaint.setTextSize(largeTextSize);
        smallTextPaint.setTextSize(smallTextSize);

        // A full-circle slice whose arc gives the bounds of the grey ring.
        centerSlice = new PieSlice(0, "", "");
        centerSlice.percent = 100f;
        centerSlice.offset = 0f;
        fullArc = new SliceArc(this, centerSlice);

        // This arc supplies only the oval for the coloured part; buildBitmap passes its own start
        // and sweep angles.
        PieSlice slice = new PieSlice(fraction, "", "");
        slice.percent = fraction;
        fractionArc = new SliceArc(this, slice);
        // Rebuilding the bitmap here makes the ring follow each new size in simple mode.
        if (simpleMode) {
            this.buildBitmap();
        }

        for (int i=0; i<5; i++) {
            sliceBounds[i] = new RectF();
        }

        // In slice mode the arcs are recreated after diameter has been updated.
        if (!simpleMode) {
            computeSlices();
        }
    }

    /**
     * Uses the raw spec sizes in every measure mode. super.onMeasure runs last and sets the
     * measured size again from View's defaults, while initPaints has already used the spec sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(w, h);
        this.initPaints(w, h);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    int paintIndex = 0;
    RectF[] sliceBounds = new RectF[5];
    /**
     * Read from Main.density once, when the instance is created.
     */
    float padding = 16 * Main.density;

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on every frame so that the palette restarts at index 0.
        paintIndex = 0;
        currentAngle = -10f;
        if (simpleMode) {
            // Erases a disc inset by padding inside the bitmap, leaving a ring padding pixels
            // wide. With diameter 300 and density 2, padding is 32 and the disc spans 32 to 268.
            // The erase stays in the bitmap until buildBitmap replaces it.
            bufferCanvas.drawArc(new RectF(padding, padding, diameter - padding, diameter - padding), 0, 360f, true, this.clearPaint);
            canvas.save();
            // Centres the diameter square: a 400x300 view with diameter 300 shifts the origin to
            // (50, 0).
            canvas.translate((viewWidth - diameter) / 2.0f, (viewHeight - diameter) / 2.0f);
            canvas.drawBitmap(this.buffer, 0f, 0f, null);
            float margin = 3 * Main.density;
            float vWidth = this.valueTextPaint.measureText(primaryValue);
            float vWidth2 = this.valueTextPaint.measureText(secondaryValue);
            // Label and value are centred as one unit: the label starts at (diameter - width)/2,
            // and the value is right-aligned to end at (diameter + width)/2.
            float width = this.darkTextPaint.measureText(primaryText) + vWidth + margin;
            // A non-empty secondaryText selects the two-row layout; equals would throw if
            // secondaryText were null.
            if (!secondaryText.equals("")) {
                float width2 = this.darkTextPaint.measureText(secondaryText) + vWidth2 + margin;
                // With hideLabels set, an empty string is drawn, but the position is still
                // computed from the full caption.
                canvas.drawText(hideLabels ? "" : Main.appResources.getString(R.string.used), (diameter - this.smallTextPaint.measureText(Main.appResources.getString(R.string.used))) / 2.0f, diameter / 2.0f - margin - mediumTextSize, this.smallTextPaint);
                canvas.drawText(primaryText, (diameter - width)/2.0f, diameter/2.0f - margin, darkTextPaint);
                canvas.drawText(primaryValue, (diameter + width)/2.0f - vWidth, diameter/2.0f - margin, valueTextPaint);
                // Divider across the vertical centre, inset by padding plus margin on both sides.
                canvas.drawLine(padding + margin, diameter/2.0f, diameter - padding - margin, diameter/2.0f, this.greyBluePaint);
                canvas.drawText(secondaryText, (diameter - width2)/2.0f, diameter/2.0f + mediumTextSize, darkTextPaint);
                canvas.drawText(secondaryValue, (diameter + width2)/2.0f - vWidth2, diameter/2.0f + mediumTextSize, valueTextPaint);
                canvas.drawText(hideLabels ? "" : Main.appResources.getString(R.string.remain_short), (diameter - this.smallTextPaint.measureText(Main.appResources.getString(R.string.remain_short))) / 2.0f, (diameter / 2.0f) + mediumTextSize + largeTextSize - 4, this.smallTextPaint);
            } else {
                // Moving the baseline down by half the medium text size puts the single line
                // roughly at the centre.
                canvas.drawText(primaryText, (diameter - width)/2.0f, diameter/2.0f + (mediumTextSize/2), darkTextPaint);
                canvas.drawText(primaryValue, (diameter + width)/2.0f - vWidth, diameter/2.0f + (mediumTextSize/2), valueTextPaint);
            }
            canvas.restore();
           super.onDraw(canvas);
           return;
        }

        if (slices == null) {
            return;
        }

        canvas.save();
        canvas.translate((viewWidth - diameter) / 2.0f, (viewHeight - diameter) / 2.0f);
        for (SliceArc arc : (List<SliceArc>) arcs) {
            Paint paint = (Paint)paintList.get(paintIndex);
            // xOffset works out to cos(mid) * gap and yOffset to sin(mid) * gap, which points
            // outward along the slice's middle angle on the y-down canvas. A mid angle of 90 gives
            // (0, gap), straight down.
            float midAngle = arc.startAngle + arc.sweepAngle / 2;

            float explodeGap = 2 * Main.density;

            float xOffset = FloatMath.cos((float) (-midAngle * 3.1415916 / 180)) * explodeGap;
            float yOffset = -FloatMath.sin((float) (-midAngle * 3.1415916 / 180)) * explodeGap;
            // Shifts only this slice; the translation is undone before the next slice is drawn.
            canvas.translate(xOffset, yOffset);
            canvas.drawArc(arc, arc.startAngle, arc.sweepAngle, true, paint);
            canvas.translate(-xOffset, -yOffset);

            // Only slices wider than 40 degrees get a label. It sits 15 gaps out along the mid
            // angle; with density 2 the gap is 4 px and the label is 60 px from the centre.
            if (arc.sweepAngle > 40) {
                canvas.drawText(arc.label, diameter / 2.0f + 15 * xOffset - labelPaint.measureText(arc.label) / 2, diameter / 2.0f + 15 * yOffset + Main.density * 6, labelPaint);
            }
            canvas.drawRect(this.sliceBounds[paintIndex], paint);
            paintIndex++;
        }
        paintIndex++;
        canvas.restore();
       super.onDraw(canvas);
    }

    /**
     * Needs setSlices to have run first. The percent is formatted with the pattern "#", which
     * rounds to a whole number; with DecimalFormat's default half-even rounding, 62.5 shows as 62.
     * Labels are matched without regard to case, and slices with any other label are skipped.
     */
    public final void updateLabels(TextView twoG, TextView threeG, TextView fourG) {
        for (PieSlice sl : (List<PieSlice>) slices) {
            DecimalFormat df = new DecimalFormat("#");
            float percent = sl.offset;
            String ds = df.format(100 * percent);
            if (sl.label.equalsIgnoreCase("2G")) {
                twoG.setText(Main.appResources.getString(R.string.two_g) + df.format(sl.percent) + "%");
            } else if (sl.label.equalsIgnoreCase("3G")) {
                threeG.setText(Main.appResources.getString(R.string.three_g) + df.format(sl.percent) + "%");
            } else if (sl.label.equalsIgnoreCase("4G")) {
                fourG.setText(Main.appResources.getString(R.string.four_g) + df.format(sl.percent) + "%");
            }
        }
    }
}
