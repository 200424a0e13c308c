/*
 * Stand-in for the Google Maps v1 add-on's MapView (com.google.android.maps, a device library that
 * is not served). It draws a plain ground (dark for satellite) and its overlays, with Web Mercator
 * (256-px tiles) around its centre at its zoom level. A drag pans the map; while the built-in zoom
 * controls are on, two buttons change the zoom.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final double MAX_LATITUDE = 85.05112878;

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final RectF zoomIn = new RectF(), zoomOut = new RectF();
    private boolean satellite, zoomControls;
    private float lastX, lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    /** The zoom level, 1 to 21. */
    public int getZoomLevel() {
        return zoom;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setBuiltInZoomControls(boolean on) {
        zoomControls = on;
        invalidate();
    }

    public void displayZoomControls(boolean takeFocus) {
        setBuiltInZoomControls(true);
    }

    /** A projection of the map as it is now. */
    public Projection getProjection() {
        final double worldSize = 256 * Math.pow(2, zoom);
        final double left = mercatorX(center.getLongitudeE6() / 1E6) * worldSize - getWidth() / 2.0;
        final double top = mercatorY(center.getLatitudeE6() / 1E6) * worldSize - getHeight() / 2.0;
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint point, Point out) {
                Point result = out != null ? out : new Point();
                result.set((int) Math.round(mercatorX(point.getLongitudeE6() / 1E6) * worldSize - left),
                        (int) Math.round(mercatorY(point.getLatitudeE6() / 1E6) * worldSize - top));
                return result;
            }

            @Override
            public GeoPoint fromPixels(int x, int y) {
                double longitude = ((x + left) / worldSize * 360 + 360) % 360 - 180;
                double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + top) / worldSize))));
                return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? 0xFF37474F : 0xFFEDEAE2);
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.draw(canvas, this, false);
        }
        if (zoomControls) {
            float size = 36 * density, margin = 8 * density;
            zoomIn.set(getWidth() - margin - 2 * size, getHeight() - margin - size, getWidth() - margin - size, getHeight() - margin);
            zoomOut.set(zoomIn.right, zoomIn.top, zoomIn.right + size, zoomIn.bottom);
            paint.setTextSize(20 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (RectF button : new RectF[] { zoomIn, zoomOut }) {
                paint.setColor(0xF0FFFFFF);
                canvas.drawRect(button, paint);
                paint.setColor(0xFF212121);
                canvas.drawText(button == zoomIn ? "+" : "-", button.centerX(), button.centerY() + 7 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
            if (zoomControls && (zoomIn.contains(x, y) || zoomOut.contains(x, y))) {
                controller.setZoom(zoom + (zoomIn.contains(x, y) ? 1 : -1));
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            center = getProjection().fromPixels(Math.round(getWidth() / 2f - (x - lastX)), Math.round(getHeight() / 2f - (y - lastY)));
            lastX = x;
            lastY = y;
            invalidate();
        }
        return true;
    }

    /** Longitude as a fraction of the world's width, from the west edge (0) to the east (1). */
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from the north edge (0) to the south (1). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
