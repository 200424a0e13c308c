/*
 * Draws a speed gauge from two gzip-compressed SVG raw resources: a background dial and a needle.
 * The needle is rotated by the current speed, and the wedge of the dial beyond it is hidden.
 * prepare runs from onMeasure or the fixed-size constructor, treats the view as a square of its
 * width, and stores offsets and scales for both pictures. setSpeed stores a value and invalidates.
 * onDraw derives the needle angle and the wedge from that value; on older platforms it clips
 * before drawing, and on newer ones it erases afterwards. getBitmap renders the current state
 * off-screen.
 */
package com.veltalix.raltatia.customwidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.attrs.CustomViewAttrs;
import com.veltalix.raltatia.library.AndroidVersion;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.GZIPInputStream;

public class CustSpeedtestView_alpha extends View {

        /**
         * centerX serves as both the x and the y of the dial centre, which works because prepare
         * makes the height equal to the width.
         */
        private int width, height, centerX;
        private float paddingLeft;
        private float paddingRight;
        private float paddingTop;
        private Picture backgroundPicture;
        private float backgroundLeft;
        private float backgroundTop;
        /**
         * Fit scale of the dial picture, computed with the same min rule as the needle's padded
         * height.
         */
        private float backgroundScale;
        private Picture needlePicture;
        private float needleLeft;
        private float needleTop;
        /**
         * Needle scale, sized from the padded height rather than from the needle's own limits.
         */
        private float needleScale;
        private Path path = null;
        private boolean ready = false;
        private boolean pendingRedraw = false;
        private float speed = 0;
        private float paddingBottom;
        /**
         * Reused on every draw for the wedge path instead of allocating a new Path each frame.
         */
        private Path arcPath = new Path();
        /**
         * Square from the origin to the width; the wedge arcs follow the oval inscribed in it.
         */
        private RectF bounds;
        private Paint clearPaint;
        private boolean clipDisabled;
        private float lastAngle = -1;

        public CustSpeedtestView_alpha(Context context) {
                super(context);
        }
        
        /**
         * Fixed-size construction for off-screen use. No attributes are read, so all padding stays
         * 0.
         */
        public CustSpeedtestView_alpha(Context context, int w, int h, boolean bitmap) {
                super(context);
                this.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                prepare(w, h);
        }

        public CustSpeedtestView_alpha(Context context, AttributeSet attrs) {
                super(context, attrs);
                readAttributes(attrs);
        }

        public CustSpeedtestView_alpha(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                readAttributes(attrs);
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(width, height);
                prepare(width, height);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @TargetApi(11)
		private void readAttributes(AttributeSet attrs) {
                // Reads the same attribute set as the SVG view but skips index 0, because both
                // pictures come from fixed resources.
                TypedArray array = getContext().obtainStyledAttributes(attrs,
                                CustomViewAttrs.CustSVGView);
                paddingLeft = array.getInt(1, 0);
                paddingTop = array.getInt(2, 0);
                paddingRight = array.getInt(3, 0);
                paddingBottom = array.getInt(4, 0);
                float prepad = array.getDimension(5, 0);
                if (prepad > 0) {
                        paddingLeft = paddingTop = paddingRight = paddingBottom = prepad;
                }
                array.recycle();
        }

        private void prepare(int w, int h) {
        	        width=w;
        			height= h;
                    if (ready)
                            return;
                    try {
                            // works with android 3+
                            Method method = View.class.getMethod("setLayerType",
                                            new Class[] { int.class, Paint.class });
                            method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
                    } catch (Exception e) {
                    }
                    // Forces a square, so a 300x400 measure is prepared as 300x300. Only the
                    // preparing pass does this; after ready, each call sets the height back to h.
                    this.height = this.width;
                    centerX = this.width / 2;
                    bounds = new RectF(0, 0, this.width, this.height);
                    Paint paint = new Paint();
                    paint.setARGB(255, 255, 255, 255);
                    clearPaint = new Paint();
                    // CLEAR ignores the paint colour and wipes the pixels under a path to
                    // transparent; onDraw uses it to erase the wedge.
                    clearPaint.setAlpha(255);
                    clearPaint
                                    .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                    SVG svg = readSvg(R.raw.speedtest_dark_lines1);
                    RectF limits = svg.getLimits();
                    backgroundPicture = svg.getPicture();

                    backgroundLeft = limits.left;
                    backgroundTop = limits.top;
                    float limitWidth = limits.width();
                    float limitHeight = limits.height();
                    // Largest uniform scale that fits the dial limits inside the padded square.
                    backgroundScale = Math.min((this.width - (paddingLeft + paddingRight))
                                    / limitWidth, (this.height - (paddingTop + paddingBottom))
                                    / limitHeight);
                    SVG svgNeedle = readSvg(R.raw.speedtest_current_line);
                    needlePicture = svgNeedle.getPicture();
                    RectF needleLimits = svgNeedle.getLimits();
                    needleLeft = needleLimits.left;
                    needleTop = needleLimits.top;
                    // Moves needleLeft to the horizontal centre of the needle limits, so the
                    // translation to centerX in onDraw places that centre line on the dial's
                    // vertical middle.
                    needleLeft += needleLimits.width() / 2;
                    float lineHeight = needleLimits.height();
                    // For example, 300 px of height with no padding and a needle 20 units tall
                    // gives 300 / 224 ≈ 1.34.
                    needleScale = (this.height - (paddingTop + paddingBottom))
                                    / (lineHeight * 11.2f);
                    needleTop -= needleScale / 3;
                    // A width of 10 or less leaves ready false, so both pictures are parsed again
                    // on the next call.
                    if (this.width > 10)
                            ready = true;
        }

        /**
         * Overridden with an empty body, so rotation set through the View API has no effect on
         * this widget.
         */
        @Override
        public void setRotation(float angle) {
        }

        public void setLastRotation(float angle){
        	
        }
        
        /**
         * The text is not stored; only a redraw is requested.
         */
        public void setText(String text) {
                invalidate();
        }

        /**
         * Values outside 0..100 are stored, but they make onDraw return at once, so nothing is
         * drawn.
         */
        public void setSpeed(float speed) {
            this.speed = speed ;
                invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
                if (speed < 0 || speed > 100) {
                        return;
                }
                canvas.drawColor(0xFFFFFF);
                // Maps the speed to a whole step from 50 down to 0: speed 0 gives 50, speed 50
                // gives 25, speed 100 gives 0. Math.round rounds halves up, so speed 51 gives
                // 24.5, which becomes 25.
                float speedPercent = Math.round((250 - 2.5f * speed) / 5);
                // Sweep of the hidden wedge: 249.6 degrees at speed 0, 124.8 at speed 50 and 0 at
                // speed 100.
                float angleLimit = 4.992f*speedPercent;

                // The needle angle runs from -124.8 at speed 0, through 0 at speed 50, to 124.8 at
                // speed 100.
                float angle = 124.8f - angleLimit;
                // Below API 11 the visible part is clipped in advance. The arc starts at 36
                // degrees and sweeps 360 - angleLimit, so nothing drawn later enters the wedge.
                // The clip is set outside any save and lasts for the whole draw.
                if (AndroidVersion.sdkVersion < 11 && !clipDisabled) {
                        arcPath.reset();
                        arcPath.moveTo(centerX, centerX);
                        arcPath.arcTo(bounds, 36, 360-angleLimit);
                        arcPath.close();
                        canvas.clipPath(arcPath);
                }
 
                if (ready) {
                        if (!clipDisabled) {
                                canvas.save();
                                canvas.translate(paddingLeft, paddingTop);
                                canvas.scale(backgroundScale, backgroundScale);
                                canvas.translate(-backgroundLeft, -backgroundTop);
                                backgroundPicture.draw(canvas);
                                canvas.restore();
                        }
                        canvas.save();
                        // Rotates about the dial centre, then places the needle's centre line at x
                        // = centerX on the top edge of the rotated frame.
                        canvas.rotate(angle, centerX, centerX);
                        canvas.translate(centerX, 0);
                        canvas.scale(needleScale, needleScale);
                        canvas.translate(-needleLeft, -needleTop);
                        needlePicture.draw(canvas);
                        canvas.restore();
                    // On API 11 and later the wedge is erased after drawing. It starts at 396 -
                    // angleLimit and sweeps angleLimit, ending at 396, which is 36 degrees, the
                    // same edge where the older clip path starts.
                    if (AndroidVersion.sdkVersion > 10 && !clipDisabled) {
                            arcPath.reset();
                            arcPath.moveTo(centerX, centerX);
                            arcPath.arcTo(bounds, 396-angleLimit, angleLimit);
                            arcPath.close();
                            canvas.drawPath(arcPath, clearPaint);
                    }
                        super.onDraw(canvas);
                }

                }

        /**
         * The flag is not stored; only a redraw is requested.
         */
        public void setDrawArrow(boolean draw) {
                invalidate();
        }
        
        /**
         * Opens the raw resource as gzip and parses it, returning null when the resource is
         * missing or the gzip stream cannot be opened.
         */
        private SVG readSvg(int res) {
    		GZIPInputStream gStream = null;
    		SVG svg = null;
    		try {
    			gStream = new GZIPInputStream(getResources().openRawResource(res));
    		} catch (Resources.NotFoundException e) {
    			return svg;
    		} catch (IOException e) {
    			return svg;
    		}
    		svg = SVGParser.getSVGFromInputStream(gStream, 0, 0);
    		try {
    			gStream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return svg;
    	}
        
        /**
         * Bitmap size is the last size passed to prepare, and both dimensions must be positive for
         * createBitmap.
         */
        public Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap( Math.round(width),Math.round(height),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            this.draw(canvas);
            return bitmap;
        }

}
