/*
 * Draws a signal-strength icon, either as Wi-Fi arcs or as cell bars, with an optional lock bitmap
 * near the bottom-right corner. updateSize derives the paints, the lock bitmap and the arc
 * rectangles from the current size and then marks the view ready. onDraw draws nothing until that
 * has happened. getBitmap renders the current state into an off-screen bitmap and caches it by bar
 * count until the next resize empties the cache.
 */
package com.veltalix.raltatia.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.StyleIds;

import java.util.ArrayList;
import java.util.List;

public class CustBarsView extends View {
    /**
     * These are defaults until the first updateSize, which rebuilds every size-based paint and
     * rectangle.
     */
    private int width = 170;
    private int height = 170;

    private int lockOffsetX;
    private int lockHeight;
    private Bitmap lockBitmap;

    /**
     * This view's bitmaps by bar count. Cell uses 7 slots and Wi-Fi uses 5.
     */
    private List<Bitmap> cellBitmaps = new ArrayList<Bitmap>();
    private List<Bitmap> wifiBitmaps = new ArrayList<Bitmap>();

    /**
     * -1 means no count has been set yet; onDraw then lights no bars.
     */
    private int nrCellSignalBars = -1;
    private int nrWifiSignalBars = -1;
    /**
     * In onDraw only TRUE selects cell bars, so null counts as Wi-Fi.
     */
    private Boolean cellsNotWifi = null;
    private Boolean secured = false;
    private Boolean useAltGradient = true;

    /**
     * Set only at the end of updateSize, after every paint and arcRects exist.
     */
    private boolean ready = false;


    private float strokeWidth;
    private Paint lockPaint;
    /**
     * Wi-Fi arc angles in degrees, set by computeArcs.
     */
    private float startAngle;
    private float sweepAngle;
    /**
     * Radius step between neighbouring arcs, a quarter of the smaller side.
     */
    private float arcStep;

    /**
     * Horizontal gap between cell bars, a seventh of the width; a width of 170 gives about 24.3.
     */
    private float barStep;
    private Paint wifiStrokePaint;
    private Paint cellBarPaint;
    private Paint lockFillPaint;

    private Paint wifiBarPaint;
    private Paint barPaint;
    private Paint barFillPaint;
    private RectF[] arcRects;

    public CustBarsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public CustBarsView(final Context context) {
        super(context);
    }

    /**
     * Sets the layout size and computes everything at once, so the view is ready before its first
     * measure pass.
     */
    public CustBarsView(Context context, int preferredWidth2, int preferredHeight2, boolean showWifi, boolean shouldUseAltGradient) {
        super(context);
        useAltGradient = shouldUseAltGradient;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(preferredWidth2,preferredHeight2);
        this.setLayoutParams(lp);
        cellsNotWifi = !showWifi;
        updateSize(preferredWidth2,preferredHeight2);
    }

    public void setSecured(boolean b) {
        // Only stores the flag; the lock appears or disappears at the next redraw.
        secured = b;

    }

    public void setCellsNotWifi(boolean b) {
        cellsNotWifi = b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each measure pass rebuilds every paint, the arcs and the lock bitmap from the spec
        // sizes, which also empties the bitmap cache.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(parentWidth, parentHeight);
        updateSize(parentWidth, parentHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CustBarsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(final AttributeSet attrs)
    {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleIds.CustBarsViewStyleable.CustBarsView);
        // Index 0 of the styleable array is read as the cell-mode flag, which defaults to false
        // (Wi-Fi).
        cellsNotWifi = arr.getBoolean(0, false);

        arr.recycle();

        // Seven cell slots for bar counts 0 to 6 and five Wi-Fi slots for 0 to 4, matching the
        // clamps in getBitmap.
        for (int i = 0; i < 7; i++) {
            cellBitmaps.add(null);
        }

        for (int i = 0; i < 5; i++) {
            wifiBitmaps.add(null);
        }

    }

    public void setTrans(boolean b) {
        trans = b;
        invalidate();
    }

    private boolean trans = false;

    private void updateSize(int w, int h)
    {

        // Cached bitmaps have the old size, so a resize drops them all.
        cellBitmaps.clear();
        wifiBitmaps.clear();

        for (int i = 0; i < 7; i++) {
            cellBitmaps.add(null);
        }

        for (int i = 0; i < 5; i++) {
            wifiBitmaps.add(null);
        }

        height = h;
        // A floor of 10 keeps the division by width in computeArcs from dividing by zero.
        // arcStep still uses the raw w.
        width = Math.max(w,10);

        // Example: 170x170 gives 42.5 between arcs.
        arcStep = Math.min(w,height) / 4.0f;

        barStep = width / 7.0f;

        Paint bsp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bsp.setStyle(Paint.Style.STROKE);
        // Integer division: a width of 170 gives a stroke of 15.
        bsp.setStrokeWidth(width / 11);

        bsp.setShader(new LinearGradient(0, 0, width, height, 0xFF3CB1EF, 0xFF36A1EA,
                Shader.TileMode.CLAMP));
        cellBarPaint = new Paint(bsp);

        cellBarPaint.setShader(new LinearGradient(0, 0, width, height, 0xFF8ED800, 0xFF6FBA19,
                Shader.TileMode.CLAMP));
        barPaint = new Paint(cellBarPaint);
        // Integer division again: 170x170 gives 28, which is used for the arc strokes and for the
        // arc inset.
        strokeWidth = Math.min(height, width) / 6 ;
        barPaint.setStrokeWidth(strokeWidth);

        barFillPaint = new Paint(cellBarPaint);
        barFillPaint.setStyle(Paint.Style.FILL);


        Paint wifiStylePaint = new Paint(bsp);
        wifiStylePaint.setShader(new RadialGradient(140, 8, 180, 0xFFDDDDDD, 0xFFAAAAAA,
                Shader.TileMode.CLAMP));
        wifiBarPaint = new Paint(wifiStylePaint);
        wifiBarPaint.setShader(new RadialGradient(8, 8, 180, 0x77C7C7C7,
                0x77A7A8A8, Shader.TileMode.CLAMP));
        Paint wifiBasePaint = new Paint(wifiBarPaint);
        wifiBasePaint.setStrokeWidth(width / 11);

        if (useAltGradient) {
            wifiBasePaint.setShader(new RadialGradient(140, 8, 180, 0x77C7C7C7,
                    0x77A7A8A8, Shader.TileMode.CLAMP));
        } else {
            wifiBasePaint.setShader(new RadialGradient(140, 8, 180, 0x77C7C7C7,
                    0x77A7A8A8, Shader.TileMode.CLAMP));
        }

        lockPaint = new Paint(wifiBasePaint);

        lockPaint.setColor(0xBBC7C7C7);
        wifiStrokePaint = new Paint(wifiBasePaint);
        wifiStrokePaint.setStrokeWidth(strokeWidth);

        wifiStrokePaint.setColor(0xFF359ED1);
        lockFillPaint = new Paint(wifiStrokePaint);
        lockFillPaint.setStyle(Paint.Style.FILL);

        Bitmap l = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_lock_lock);

        // The lock is a third of the width, clamped to 18..38 pixels, and 1.2 times as tall: a
        // width of 170 gives 56, clamped to 38, with a height of 45.
        int lockWidth = Math.min(Math.max(width / 3, 18), 38);
        lockHeight = (int) (lockWidth * 1.2f);

        // The old bitmap is recycled before it is replaced.
        if (lockBitmap != null) {
            lockBitmap.recycle();
            lockBitmap = null;
        }

        lockBitmap = Bitmap.createScaledBitmap(l, lockWidth, lockHeight, true);
        l.recycle();
        // A view wider than four lock widths keeps two lock widths of margin from the right edge:
        // 170 > 152, so the lock starts at 170 - 76 = 94.
        lockOffsetX = width > lockWidth*4 ? lockWidth*2 : lockWidth;

        computeArcs();

        ready = true;
    }

    private void computeArcs() {
        float as = arcStep;

        // height * 2.0 / width is computed in floating point before atan. Example: 170x170 gives 2, so the
        // sweep is about 126.87 degrees and the start about 206.57. The arc is centered on 270,
        // which is straight up.
        sweepAngle = (float) (Math.atan(height * 2.0 / width) * 2 * 180 / Math.PI);
        startAngle =  270 - (sweepAngle / 2);
        float inset = 0.7f * strokeWidth;
        // The rectangles are squares on the larger side, so all arcs share one centre at (dims/2,
        // dims/2).
        float dims = Math.max(height, width);
        arcRects = new RectF[4];

        for (int i = 0; i < 4; i++)
        {
            // Each step inward shrinks the square by arcStep on every side: at 170x170 with an
            // inset of 19.6, step 0 spans 19.6..150.4 and step 1 spans 62.1..107.9.
            RectF rect = new RectF(i * as + inset, i * as + inset,
                    dims - i * as - inset, dims - i * as - inset);
            // Stored in reverse, so index 0 is the innermost arc, which onDraw fills as a wedge
            // and lights first.
            arcRects[3 - i] = rect;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {

        if (!ready) {
            return;
        }

        if (!Boolean.TRUE.equals(cellsNotWifi))
        {
            canvas.translate(0, 0);

            for (int i = 0; i < 4; i++)
            {
                RectF rect = arcRects[i];

                // All four arcs are first drawn in the base paint, and the lit ones are then drawn
                // over them.
                canvas.drawArc(rect, startAngle, 0 + sweepAngle, false, wifiStrokePaint);

                if (i == 0)
                {
                    canvas.drawArc(rect, startAngle, 0 + sweepAngle, true, lockFillPaint);
                }
            }

            // A count above 4 is clamped here so that arcRects is not overrun; a count of 0 or
            // less lights nothing.
            nrWifiSignalBars = Math.min(4, nrWifiSignalBars);

            if (nrWifiSignalBars > 0) {

                for (int i = 0; i < nrWifiSignalBars; i++)
                {
                    RectF rect = arcRects[i];

                    canvas.drawArc(rect, startAngle, 0 + sweepAngle, false, barPaint);

                    if (i == 0)
                    {
                        canvas.drawArc(rect, startAngle, 0 + sweepAngle, true, barFillPaint);
                    }
                }

            }

        }
        else
        {
            // Together the two translations shift the bars: for 170x170, right by 30 - 5 = 25 and
            // up by 4.
            canvas.translate(-(int) (width / 30.0f), 0);

            // Bar i starts (6 - i) eighths of the height down, so bar 0 starts lowest and bar 5
            // highest, and every bar ends 2 pixels above the bottom.
            float h = height / 8.0f;

            canvas.translate((int) (width * 30.0f / 170.0f), -(int) (4.0f * height / 170.0f));


            // Six base bars are drawn, greyed with lockPaint while trans is set.
            for (int i = 0; i < 6; i++) {
                canvas.drawLine(0 + i * barStep, (6 - i) * h + 2, 0
                        + i * barStep, height - 2, trans ? lockPaint : wifiBarPaint);
            }

            // Lit bars are drawn over the base bars from the left; a negative count skips this
            // loop.
            for (int i = 0; i < nrCellSignalBars; i++)
            {
                canvas.drawLine(0 + i * barStep, (6 - i) * h + 2, 0 + i * barStep,
                        height - 2, cellBarPaint);
            }
        }

        if (secured) {
            // The lock sits at its right margin, flush with the bottom edge.
            canvas.drawBitmap(lockBitmap, width - lockOffsetX, height - lockHeight, null);

        }

        super.onDraw(canvas);
    }

    public void setNrCellSignalBars(final int nr)
    {
        nrCellSignalBars = nr;
        this.invalidate();
    }

    public void setNrWifiSignalBars(final int nr)
    {
        nrWifiSignalBars = nr;

        this.invalidate();
    }

    public Bitmap getBitmap() {

        Bitmap bmp;

        // The count is clamped to 0..6 for cells and 0..4 for Wi-Fi so it stays inside its cache.
        int num = cellsNotWifi ? nrCellSignalBars : nrWifiSignalBars;

        if (num < 0)
            num = 0;
        if (num > (cellsNotWifi ? 6 : 4))
            num = cellsNotWifi ? 6 : 4;

        // The cache slot is chosen by bar count alone.
        bmp = cellsNotWifi ? cellBitmaps.get(num) : wifiBitmaps.get(num);

        if (bmp == null) {

            // On a cache miss the view draws itself into a new ARGB bitmap of its current size;
            // the bitmap is stored in the slot and reused until updateSize clears the cache.
            bmp = Bitmap.createBitmap(Math.round(width), Math.round(height),
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bmp);
            draw(c);
            if (cellsNotWifi) {
                cellBitmaps.set(num, bmp);
            } else {
                wifiBitmaps.set(num, bmp);
            }

        }

        return cellsNotWifi ? cellBitmaps.get(num) : wifiBitmaps.get(num);
    }

}
