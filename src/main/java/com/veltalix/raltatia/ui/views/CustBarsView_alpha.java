/*
 * Draws a signal indicator as either five vertical cell bars or up to four wifi arcs, chosen by
 * cellsNotWifi, with an optional lock icon in the bottom-right corner. onMeasure must run first:
 * it derives all geometry from the view size, empties both bitmap caches, creates the static
 * paints once and sets measured, which onDraw checks before drawing anything. getBitmap renders
 * the view off screen through draw() and keeps one bitmap per clamped bar count until the next
 * measure. The animator field is built in startAnimation, and wifi mode reads its current value
 * while firstDraw is true.
 */
package com.veltalix.raltatia.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.veltalix.raltatia.R;

import common.app.base.StyleableAttrs;
import common.app.base.views.bars.CellBarsAnimationListener;
import common.app.base.views.bars.CellBarsUpdateListener;
import common.app.base.views.bars.SignalBarsView;

import d.e.a.G;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws either vertical cell bars or wifi arcs, depending on cellsNotWifi. getBitmap renders each
 * bar count once into its own cache.
 */
public class CustBarsView_alpha extends View implements SignalBarsView {
	/**
	 * Degrees per wifi arc; set in onMeasure together with arcStartAngle.
	 */
	public float sweepAngle;
	public float arcStartAngle;
	public float segmentSize;
	/**
	 * The paints are static and built only while barPaint is null, so every instance uses the
	 * stroke width of whichever instance was measured first.
	 */
	public static Paint barPaint;
	/**
	 * Wifi mode keeps drawing the animator-driven arcs until a bar count of 0 or more arrives.
	 */
	public boolean firstDraw = true;

	public static Paint poorBarPaint;
	public static Paint fairBarPaint;
	public static Paint emptyBarPaint;
    public static Paint goodBarPaint;

    public float barSpacing;

	public int	goodColor	= 0xFF1ADB3F;
    public int	fairColor	= 0xFFFFD300;
    public int	poorColor	= 0xFFDB1A1A;

    public RectF[] arcRects;

	public static int barStrokeWidth;
	public int	cellHeight = 170;
	public static int noSignalWidth;
	public int	cellWidth = 170;
	public static Bitmap noSignalBitmap;

	/**
	 * This view's bitmaps, indexed by bar count: 6 cell slots and 5 wifi slots.
	 */
	public List<Bitmap> cellBitmapCache = new ArrayList<Bitmap>();
	public List<Bitmap> wifiBitmapCache = new ArrayList<Bitmap>();

	/**
	 * -1 means no count has been set yet; wifi mode treats it as still animating.
	 */
	public int	nrCellSignalBars = -1;
	public int	nrWifiSignalBars = -1;

	public Boolean secured = false;
	public int lockHeight, lockWidth;
	public Bitmap lockBitmap;

	public boolean animating = false;
	public boolean measured = false;
	public Boolean cellsNotWifi = false;

	
	/**
	 * Fills null cache slots that getBitmap indexes into; the one-argument constructor skips this,
	 * so its caches stay empty until onMeasure fills them.
	 */
	public final void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CustomBarsView);

		cellsNotWifi = a.getBoolean(0, false);		
		a.recycle();

        for (int i = 0; i < 6; i++) {
            cellBitmapCache.add(null);
        }
        for (int i = 0; i < 5; i++) {
            wifiBitmapCache.add(null);
        }
	}

	public CustBarsView_alpha(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public CustBarsView_alpha(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public CustBarsView_alpha(Context context) {
		super(context);		
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);

		// Cached bitmaps were rendered at the old size, so both caches are reset to null slots.
		cellBitmapCache.clear();
		wifiBitmapCache.clear();
        for (int i = 0; i < 6; i++) {
            cellBitmapCache.add(null);
        }
        for (int i = 0; i < 5; i++) {
            wifiBitmapCache.add(null);
        }

		cellHeight      = height;
		cellWidth 	    = Math.max(width, 10);
		segmentSize     = Math.min(width, cellHeight) / 4f;

		// To position bars
		barStrokeWidth = (int) (cellWidth / 8f);
		// For a 170-wide view this gives a 21 px stroke and 28.33 px between bar centres.
		barSpacing = cellWidth / 6f;

		if (barPaint == null) {	
			barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			barPaint.setStyle(Paint.Style.STROKE);
			barPaint.setStrokeWidth(barStrokeWidth);
			barPaint.setColor(Color.WHITE);

			emptyBarPaint = new Paint(barPaint);
			emptyBarPaint.setColor(0x44ffffff);

			goodBarPaint = new Paint(barPaint);
			goodBarPaint.setColor(goodColor);

			fairBarPaint = new Paint(barPaint);
			fairBarPaint.setColor(fairColor);

            poorBarPaint = new Paint(barPaint);
            poorBarPaint.setColor(poorColor);
		}

		noSignalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_signal);
		if (noSignalBitmap != null)
			noSignalWidth = noSignalBitmap.getWidth();

		Bitmap origImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lock_lock);
		// Lock width is cellWidth/3 held between 18 and 38: at 170 wide, 56 becomes 38, and
		// lockHeight is then 45.
		int finalWidth = Math.min(Math.max(cellWidth / 3, 18), 38);
		lockHeight = (int) (1.2f * finalWidth);
		// The previous lock bitmap is recycled before it is replaced.
		if (lockBitmap != null) {
			lockBitmap.recycle();
			lockBitmap = null;
		}
		lockBitmap = Bitmap.createScaledBitmap(origImg, finalWidth, lockHeight, true);
		origImg.recycle();

		// At 170 wide, 170 > 152 gives 76, which onDraw subtracts from cellWidth to place the
		// lock's left edge at 94.
		lockWidth = cellWidth > 4 * finalWidth ? 2 * finalWidth : finalWidth;
		float padding = segmentSize;
		// The ratio is computed in floating point. For 170x170: atan(2) = 63.43°,
		// giving a sweep of 126.87° centred on 270° (straight up).
		sweepAngle = (float) (2 * Math.atan(2f * cellHeight / cellWidth) * 180 / Math.PI);
		arcStartAngle = 270f - sweepAngle / 2f;

		float maxDim = Math.max(cellHeight, cellWidth);
		arcRects = new RectF[4];
		for (int i = 0; i < 4; i++) { // Arc bit that curves

			// Each pass moves the square inward by segmentSize on every side; storing in reverse
			// order puts the full square at index 3 and the most inset one at index 0.
			float leftEdge = 0 + i * padding;
			float topEdge = 0f + leftEdge;
			float rightEdge = 0f + maxDim - leftEdge;
			float bottomEdge = 0f + maxDim - leftEdge;
            RectF rect = new RectF(leftEdge, topEdge, rightEdge, bottomEdge);

            arcRects[3 - i] = rect;
		}            

		// Until this is set, onDraw returns without drawing.
		measured = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Does not invalidate; the caller must trigger a redraw.
	 */
	public void setCellsNotWifi(boolean cellsNotWifi) {
		this.cellsNotWifi = cellsNotWifi;
	}

	public void setNrCellSignalBars(int cellSignalBars) {
		this.nrCellSignalBars = cellSignalBars;			
		invalidate();
	}

	public void setNrWifiSignalBars(int wifiSignalBars) {
		this.nrWifiSignalBars = wifiSignalBars;			
		invalidate();		
	}

	public void setSecured(boolean secured) {
		this.secured = secured;
	}

	public void setTrans(boolean trans) {
		invalidate();			
	}

	public Bitmap getBitmap() {
		int nrBars = (cellsNotWifi ? nrCellSignalBars : nrWifiSignalBars);

		// The bar count is clamped to the cache's slots before it is used as a cache index.
		if (nrBars < 0) nrBars = 0;
		// e.g. a cell count of 7 becomes 5 and a wifi count of -1 becomes 0.
		if (nrBars > (cellsNotWifi ? 5 : 4)) nrBars = (cellsNotWifi ? 5 : 4);

		if ((cellsNotWifi ? cellBitmapCache : wifiBitmapCache).get(nrBars) == null) {			
			// draw() runs onDraw into this bitmap with the current fields, and the result is
			// reused for that count until onMeasure clears the cache.
			Bitmap b = Bitmap.createBitmap(Math.round(cellWidth), Math.round(cellHeight), Bitmap.Config.ARGB_8888);
			final Canvas c = new Canvas(b);					
			draw(c);			

			if (cellsNotWifi)
				cellBitmapCache.set(nrBars, b);
			else
				wifiBitmapCache.set(nrBars, b);			
		}		
		return (cellsNotWifi ? cellBitmapCache : wifiBitmapCache).get(nrBars);
	}


	@Override
	public void onDraw(Canvas c) {

		if (!measured) return;

		if (cellsNotWifi) {

			float cellHeightSlice = cellHeight / 6f;
			int xOffsetCoord = (int) (30f * cellWidth / 170f);
			// Offsets scale from a 170-px design: at 170×170 the net shift is 25 px right and 4 px
			// up.
			int yOffsetCoord = (int) (4f * cellHeight / 170f);

			c.translate(-(int) (cellWidth / 30f), 0);
			c.translate(xOffsetCoord, -yOffsetCoord);

			// Bar i spans from (5 − i) slices down to the bottom, so at height 170 bar 0 starts at
			// 143.7 and bar 4 at 30.3, each 2 px in from the edges.
			for (int i=nrCellSignalBars; i<5; i++) {
                c.drawLine(i * barSpacing + 0f, (5 - i) * cellHeightSlice + 2f, i * barSpacing + 0f, cellHeight - 2, emptyBarPaint);
            }

			// The clamp is written back to the field, so counts above 5 are lost after the first
			// draw.
			nrCellSignalBars = Math.min(nrCellSignalBars, 5);

            for (int i=0; i<nrCellSignalBars; i++) {
                // The colour depends on the total count: 1–2 poor, 3 fair, 4–5 good.
                c.drawLine(i * barSpacing + 0f, (5 - i) * cellHeightSlice + 2f, i * barSpacing + 0f, cellHeight - 2, nrCellSignalBars < 3 ? poorBarPaint : nrCellSignalBars < 4 ? fairBarPaint : goodBarPaint);
            }

            // Centred on bar 2 and shown only when no animation is running.
            if (nrCellSignalBars == 0 && !animating) {
                // Place no signal icon
                c.drawBitmap(noSignalBitmap, barSpacing * 2 - noSignalWidth / 2f, (float) cellHeight / 3.2f, null);
            }

		} else {

			float xOffsetCoord = 0;
			float yOffsetCoord = 0;
			c.translate(xOffsetCoord, yOffsetCoord); 

			nrWifiSignalBars = Math.min(4, nrWifiSignalBars);

			if (firstDraw) {
                int nrBarsToAnimate;
                // Uses the value returned by animator.c(), capped at 3 so it stays a valid
                // arcRects index.
                nrBarsToAnimate = Math.min(3, ((Integer) animator.c()).intValue());

                if (nrWifiSignalBars > -1) {
                    for (int r = 0; r < nrBarsToAnimate; r++) {
                        c.drawArc(arcRects[r], arcStartAngle, sweepAngle, false, barPaint);
                    }
                } else {
                    c.drawArc(arcRects[nrBarsToAnimate], arcStartAngle, sweepAngle, false, barPaint);
                }

                // The first real count ends the first-draw phase and calls animator.a(), the same
                // call stopAnimation makes.
                if (nrWifiSignalBars > -1) {
                    firstDraw = false;
                    animator.a();
                }
            }

            // Draws arcs 0 to count−1 from arcRects in index order.
            if (!firstDraw && nrWifiSignalBars > 0) {
                for (int r = 0; r < nrWifiSignalBars; r++) {
                    c.drawArc(arcRects[r], arcStartAngle, sweepAngle, false, barPaint);
                }
            }
        }

		// Add lock
		if (secured) 			
			c.drawBitmap(lockBitmap, cellWidth - lockWidth, cellHeight - lockHeight, null);

		 super.onDraw(c);
	}

	public G animator;

	/**
	 * Writes the field without invalidate() and returns the value passed in.
	 */
	public static int setAnimatedCellBars(CustBarsView_alpha view, int cellSignalBars) {
		view.nrCellSignalBars = cellSignalBars;
		return cellSignalBars;
	}

	public static boolean setAnimating(CustBarsView_alpha view, boolean animating) {
		view.animating = animating;
		return animating;
	}

	/**
	 * A count of 0 returns before any animator is built, so the field keeps its earlier value.
	 */
	public void startAnimation() {
		if (nrCellSignalBars == 0) {
			return;
		}

		// The animator is also kept in the field so stopAnimation can reach it
		G valueAnimator = animator = G.a(new int[]{0, nrCellSignalBars});
		animating = true;
		valueAnimator.a(new CellBarsUpdateListener(this));
		valueAnimator.a(new CellBarsAnimationListener(this));
		valueAnimator.b(400L);
		valueAnimator.a(new LinearInterpolator());
		valueAnimator.e();
	}

	/**
	 * Does nothing if startAnimation has never built an animator.
	 */
	public void stopAnimation() {
		if (null != animator)
			animator.a();
	}

}
