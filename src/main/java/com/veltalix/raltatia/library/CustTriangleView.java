/*
 * Draws a filled triangle with its left edge spanning the full height and its tip at the centre of
 * the view. The path is rebuilt whenever a size is known: in the sized constructor and on every
 * measure.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class CustTriangleView extends View {
    private Path trianglePath;
    /**
     * Replaced by buildPath with the given size.
     */
    private int triangleWidth = 170, triangleHeight = 170;
    private Paint fillPaint;

    /**
     * Only this constructor builds the path at once; the others wait for onMeasure.
     */
    public CustTriangleView(Context context, int w, int h, boolean root) {
        super(context);
        this.buildPath(w,h);
    }
    public CustTriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustTriangleView(Context context) {
        super(context);
    }

    public CustTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(w, h);
        this.buildPath(w,h);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void buildPath(int w, int h) {
        triangleHeight = h;
        triangleWidth = w;
        trianglePath = new Path();
        trianglePath.setFillType(Path.FillType.EVEN_ODD);
        Point origin = new Point(0,0);
        // Vertices are (w/2, h/2), (0, h) and (0, 0); for 100x60 the tip is at (50, 30).
        trianglePath.moveTo(origin.x + triangleWidth / 2f, origin.y + triangleHeight / 2f);
        trianglePath.lineTo(origin.x, origin.y + triangleHeight);
        trianglePath.lineTo(origin.x, origin.y);
        trianglePath.close();
        fillPaint = new Paint();
        fillPaint.setColor(0xff74a7e2);
        fillPaint.setAntiAlias(true);
        fillPaint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(trianglePath, fillPaint);
        super.onDraw(canvas);
    }
}
