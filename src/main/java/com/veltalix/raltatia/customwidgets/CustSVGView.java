/*
 * Renders a gzip-compressed SVG raw resource inside a view, scaled to fit within padding read from
 * XML attributes, and can export the drawing as a bitmap. The attribute constructors read the
 * resource id and padding. onMeasure or the fixed-size constructor then calls prepare, which
 * parses the SVG and stores its picture, top-left offset and fit scale, then sets ready. Until
 * ready, onDraw draws nothing and retries prepare with the current size. getBitmap draws the view
 * into an off-screen bitmap and turns exact white pixels black.
 */
package com.veltalix.raltatia.customwidgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.veltalix.raltatia.attrs.CustomViewAttrs;
import com.veltalix.raltatia.library.DeviceFlags;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CustSVGView extends View {

        private int width, height;
        private Paint paint;
        private float paddingLeft;
        private float paddingRight;
        private float paddingTop;
        private Picture picture;
        /**
         * Top-left corner of the SVG limits; onDraw subtracts it so that this corner lands on the
         * padding origin.
         */
        private float limitLeft;
        private float limitTop;
        /**
         * One factor for both axes, so the SVG keeps its aspect ratio.
         */
        private float scale;
        private int svgResource;
        private float paddingBottom;
        /**
         * Set only after a successful parse with a positive width; once true, prepare no longer
         * re-parses or recomputes the scale.
         */
        private boolean ready = false;
        private final List items = new ArrayList();

        public CustSVGView(Context context) {
                super(context);
        }

        public CustSVGView(Context context, AttributeSet attrs) {
                super(context, attrs);
                readAttributes(attrs);
        }

        public CustSVGView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                readAttributes(attrs);
        }

        /**
         * No attributes are read here, so svgResource keeps its default of 0, which is not a valid
         * resource id, and readSvg finds nothing unless the field is set another way.
         */
        public CustSVGView(Context context, int width, int height, boolean bitmap) {
                super(context);
                this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                prepare(width, height);
        }

        /**
         * Spec sizes are taken whatever their mode and passed to prepare, so the fit scale comes
         * from the first measure with a positive width.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(width, height);
                prepare(width, height);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        private void readAttributes(AttributeSet attrs) {
                TypedArray array = getContext().obtainStyledAttributes(attrs,
                                CustomViewAttrs.CustSVGView);
                // Index 0 holds the SVG raw resource, and is 0 when the attribute is absent.
                svgResource = array.getResourceId(0, 0);
                // Indices 1 to 4 are read as whole numbers and used directly as pixel offsets in
                // onDraw.
                paddingLeft = array.getInt(1, 0);
                paddingTop = array.getInt(2, 0);
                paddingRight = array.getInt(3, 0);
                paddingBottom = array.getInt(4, 0);
                float prepad = array.getDimension(5, 0);
                array.recycle();
                // A positive dimension at index 5 replaces all four single paddings with one
                // uniform value.
                if (prepad > 0) {
                        paddingLeft = paddingTop = paddingRight = paddingBottom = prepad;
                }
        }

        private void prepare(int width, int height) {
                // The size is stored on every call, even after preparation, so getBitmap always
                // uses the latest size.
                this.width = width;
                this.height = height;
                if (ready)
                        return;
                // Reflection requests a software layer without a compile-time reference to
                // setLayerType; any exception, such as the method being absent, is ignored and the
                // default layer type stays.
                try {
                        // works with android 3+
                        Method method = View.class.getMethod("setLayerType",
                                        new Class[] { int.class, Paint.class });
                        method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception e) {
                }

                // readSvg returns null for a missing or non-gzip resource, and nothing is
                // prepared then.
                SVG svg = readSvg(svgResource);
                if (svg == null)
                        return;
                RectF limits = svg.getLimits();
                picture = svg.getPicture();
                limitLeft = limits.left;
                limitTop = limits.top;
                float limitWidth = limits.width();
                float limitHeight = limits.height();
                // Largest uniform scale that fits the limits in the padded area: a 200x100 view
                // with no padding and 50x50 limits gives min(4, 2) = 2.
                scale = Math.min((this.width - (paddingLeft + paddingRight))
                                / limitWidth, (this.height - (paddingTop + paddingBottom))
                                / limitHeight);
                paint = new Paint();
                paint.setARGB(150, 255, 0, 0);
                paint.setStrokeWidth(10);
                paint.setStyle(Paint.Style.STROKE);
                // A zero width, meaning not laid out yet, leaves ready false, so the next prepare
                // call parses the SVG again.
                if (this.width > 0)
                        ready = true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
                // No drawing happens on this frame; the picture first appears on a later onDraw
                // after prepare succeeds.
                if (!ready) {
                        prepare(getWidth(), getHeight());
                } else {
                        canvas.save();
                        // Point transforms apply in reverse order: shift the limits corner to the
                        // origin, scale, then offset by the padding. With limits starting at (10,
                        // 10), scale 2 and padding 5, that corner lands at (5, 5).
                        canvas.translate(paddingLeft, paddingTop);
                        canvas.scale(scale, scale);
                        canvas.translate(-limitLeft, -limitTop);
                        picture.draw(canvas);
                        // The near-white masking runs only when the device flag reports a
                        // non-white background.
                        if (!DeviceFlags.isWhiteBackground()) {
                                // paint transparent over the areas close to white
                                Paint empty = new Paint();
                                empty.setXfermode(new AvoidXfermode(Color.WHITE, 150,
                                                AvoidXfermode.Mode.TARGET));
                                empty.setColor(Color.BLACK);
                                empty.setAlpha(0);
                                canvas.drawPaint(empty);
                        }
                        // Undoes the translate and scale calls so that super.onDraw sees the
                        // original matrix.
                        canvas.restore();
                        super.onDraw(canvas);
                }
        }

        /**
         * Opens the raw resource as a gzip stream and parses it. A missing resource, or an
         * IOException while opening the gzip stream, gives null.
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
                // Parser exceptions are not caught here and reach the caller.
                svg = SVGParser.getSVGFromInputStream(gStream, 0, 0);
                try {
                        // A failure to close is only logged; the parsed SVG is still returned.
                        gStream.close();
                } catch (IOException e) {
                        e.printStackTrace();
                }
                return svg;
        }
        
        /**
         * Draws the whole view at the last size given to prepare. Bitmap.createBitmap rejects zero
         * sizes, so both width and height must be positive first.
         */
        public Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.round(width),Math.round(height),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
            Bitmap changed=replaceWhiteWithBlack(bitmap);
            return changed;
        }

        /**
         * Returns a new bitmap with the same size and config, and leaves the input unchanged.
         */
        private static Bitmap replaceWhiteWithBlack(Bitmap bitmap){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // Rows are read with a stride equal to the width, so the pixel at (x, y) is at index y
            // * width + x.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Bitmap mutableBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * width + x;
                    // Only exact opaque white matches; near-white pixels and partly transparent
                    // white pixels keep their value.
                    if(pixels[index] == 0xFFFFFFFF){
                        pixels[index] = 0xFF000000;
                    }
                }
            }           
            mutableBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return mutableBitmap;
        }
         

}
