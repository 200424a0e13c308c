/*
 * Draws a speed gauge from two gzip-compressed SVG raw resources: a dial background scaled to fit
 * inside the XML margins, and a needle rotated about the view's center by the current speed.
 * readAttributes fills the margins during construction. onMeasure then loads and scales both
 * pictures, and onDraw draws them only after the ready flag is set. setSpeed stores the value and
 * triggers a redraw. The part of the dial beyond the needle is hidden by clipping below API 11 and
 * by erasing with a CLEAR paint from API 11 on.
 */
package com.veltalix.raltatia.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AndroidVersion;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.GZIPInputStream;

/**
 * Speed test dial drawing a background SVG and a rotating needle SVG.
 */
public class CustSpeedtestView_alpha extends View {

    private Picture backgroundPicture;
    private Picture needlePicture;

    private RectF arcBounds;//(0,0,width,height);
    private Paint holePaint;

    /**
     * halfWidth is used for both center coordinates, because onMeasure forces height to equal
     * width.
     */
    private int width, height, halfWidth;

    private float backgroundLeft, backgroundTop;
    private float needleLeft, needleTop;

    private float backgroundScale, needleScale;

    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;

    //Used for the clip and hole arcs
    private Path clipPath = new Path();

    //Whether to skip the background and the cleared arc
    private boolean hidden = false;

    //Current speed
    private float speed = 0;
    private float pendingSpeed = -1;
    /**
     * Stays false until onMeasure has loaded both pictures with a width above 10; onDraw skips all
     * picture drawing until then.
     */
    private boolean ready = false;
    private boolean paused = false;

    public CustSpeedtestView_alpha(Context context) {
        super(context);
    }

    public CustSpeedtestView_alpha(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustSpeedtestView_alpha(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
        width = widthSize;
        height = heightSize;

        // Loading repeats on each measure pass until ready is set. Later passes only record the
        // new sizes, and the pictures, scales and arc bounds keep their earlier values.
        if (!ready) {

            //Software layer via reflection, so older APIs still load the class
            try{
                // Any exception, including a missing method, is swallowed, and the view keeps its
                // default layer.
                Method m = View.class.getMethod("setLayerType", new Class[] {int.class,Paint.class});
                m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
            }catch(Exception e){}

            // Forces a square drawing area, so arcBounds is a square and the dial's center is
            // (halfWidth, halfWidth).
            height = width;

            halfWidth = width/2;
            arcBounds = new RectF(0, 0, width, height);

            Paint p = new Paint();
            p.setARGB(255, 255, 255, 255);

            holePaint = new Paint();
            holePaint.setAlpha(255);
            //CLEAR mode erases whatever the arc covers
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            SVG svg = loadSvgResource(R.raw.speedtest_dark_lines1);
            RectF limits = svg.getLimits();
            backgroundPicture = svg.getPicture();

            backgroundLeft = limits.left;
            backgroundTop = limits.top;
            float gw = limits.width();
            float gh = limits.height();

            // Fits the background into the margin box and keeps its aspect ratio. With width 400,
            // no margins and a 200 by 100 SVG, sx is 2 and sy is 4, so the scale is 2.
            float sx = (width-(marginLeft+marginRight))/gw;
            float sy = (height- (marginTop+ marginBottom))/gh;
            backgroundScale = Math.min(sx, sy);

            svg = loadSvgResource(R.raw.speedtest_current_line);
            needlePicture = svg.getPicture();

            limits = svg.getLimits();
            needleLeft = limits.left;
            needleTop = limits.top;
            // Moves the reference point to the needle's horizontal middle, so the later translate
            // by -needleLeft centers the needle on halfWidth.
            needleLeft += limits.width()/2;
            float needleHeight = limits.height();
            //Height+spare above and below
            needleScale = (height-(marginTop+ marginBottom))/(needleHeight*11.2f);
            needleTop -= (needleScale)/3;
            // A width of 10 or less leaves ready false, so the next measure pass loads the
            // pictures again.
            if(width > 10) {
                ready = true;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @TargetApi(11)
    private void readAttributes(AttributeSet attrs) {
        // obtain the attributes from XML
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.veltalix.raltatia.attrs.Styleable.CustSVGView);
        // The side margins are read as plain integers from indices 1 to 4, in the order left, top,
        // right, bottom.
        marginLeft = typedArray.getInt(1,0);
        marginRight = typedArray.getInt(3,0);
        marginTop = typedArray.getInt(2,0);
        marginBottom = typedArray.getInt(4,0);

        // A positive dimension at index 5 replaces all four margins; zero or a missing value keeps
        // the separate ones.
        float defMargin = typedArray.getDimension(5,0);
        if (defMargin > 0) {
            marginBottom = marginTop = marginRight = marginLeft = defMargin;
        }
        typedArray.recycle();
    }

    /**
     * Left empty, so rotation set from code, XML or animations has no effect and the needle moves
     * only through setSpeed.
     */
    @Override
    public void setRotation(float rotation) {
        //Rotation is ignored
    }

    /**
     * Any float is stored, but onDraw draws nothing for values below 0 or above 100.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //Speeds out of range are not drawn
        if(speed < 0 || speed > 100)
            return;

        canvas.drawColor(0xFFFFFF);

        //needle angle
        float a = 250f - speed * (250f / 100f);
        // Maps speed 0..100 to 250..0 and snaps it to 50 steps of 4.992 degrees. For speed 50, a
        // is 125, which rounds to 25, and 25 times 4.992 is 124.8, so the needle angle is 0. Speed
        // 0 gives -124.8 and speed 100 gives 124.8.
        a = (float) Math.round(a / 5f);
        a *= 4.992f;
        float needleAngle = 124.8f - a;

        //Before API 11, clip to the arc instead
        if (AndroidVersion.sdkInt < 11 && !hidden) {
            // The kept wedge starts at 36 degrees and sweeps 360 - a clockwise. At speed 100 (a =
            // 0) it is the full circle; at speed 0 it is only the span from 36 to 146.4 degrees.
            clipPath.reset();
            clipPath.moveTo(halfWidth, halfWidth);
            clipPath.arcTo(arcBounds, 36, 360 - a);
            clipPath.close();
            canvas.clipPath(clipPath);
        }

        if(ready) {
            //background
            if (!hidden) {
                // Scales the background by backgroundScale and places its top-left limit at the
                // top-left margin.
                canvas.save();
                canvas.translate(marginLeft, marginTop);
                canvas.scale(backgroundScale, backgroundScale);
                canvas.translate(-backgroundLeft, -backgroundTop);
                backgroundPicture.draw(canvas);
                canvas.restore();
            }

            //Needle
            canvas.save();
                // The needle is placed at the top center and then swung around (halfWidth,
                // halfWidth) by needleAngle, clockwise for positive values.
                canvas.rotate(needleAngle, halfWidth, halfWidth);
                canvas.translate(halfWidth, 0);
                canvas.scale(needleScale, needleScale);
                canvas.translate(-needleLeft, -needleTop);
                needlePicture.draw(canvas);
            canvas.restore();


            //From API 11 the arc is cleared instead
            if (AndroidVersion.sdkInt > 10 && !hidden) {
                clipPath.reset();
                clipPath.moveTo(halfWidth, halfWidth);
                // Erases a wedge that starts at 396 - a and ends at 396, which is the same angle
                // as 36. At speed 50 this runs from 271.2 degrees, just past the upright needle.
                // At speed 0 it runs from 146.4 degrees over the top, and at speed 100 nothing is
                // cleared.
                clipPath.arcTo(arcBounds, 396 - a, a);
                clipPath.close();
                canvas.drawPath(clipPath, holePaint);
            }

            super.onDraw(canvas);
        }
    }

    /**
     * The flag is ignored; the call only forces a redraw.
     */
    public void setDrawArrow(boolean pDrawArrow) {
    	invalidate();
    }

    /**
     * A missing resource, or a stream without a gzip header, returns null before parsing. A
     * failure to close the stream is only printed, and the parsed SVG is still returned.
     */
    private SVG loadSvgResource(int resourceId) {
        final GZIPInputStream rs;
        try {
            rs = new GZIPInputStream(getResources().openRawResource(resourceId));
        } catch (Resources.NotFoundException | IOException e) {
            return null;
        }
        SVG svg = SVGParser.getSVGFromInputStream(rs, 0, 0);
        try{
            rs.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return svg;
    }
}
