/*
 * Stand-in for Google Play services' MapView (play-services-maps): the view of a GoogleMap. It
 * draws a plain ground (light, or dark for satellite), the tiles of the map's tile overlays (asked
 * for on one background thread, the view redrawn as each arrives), polygons, polylines, markers,
 * the my-location dot, the open info window and the zoom buttons. A drag pans the camera or moves
 * a draggable marker; a tap works the zoom buttons, an info window or a marker (its click listener,
 * else its info window opens).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MapView extends FrameLayout {

    private static final String CAMERA_STATE = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final int touchSlop;
    private final RectF zoomIn = new RectF(), zoomOut = new RectF();
    private ExecutorService tileLoader;
    private RectF infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private Marker dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GoogleMap getMap() {
        return map;
    }

    /** Takes back the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_STATE);
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(CAMERA_STATE, new double[] { camera.target.latitude, camera.target.longitude, camera.zoom });
    }

    /** Nothing to start: tiles are asked for while the map draws. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Stops the tile thread; a later draw starts a new one. */
    public void onDestroy() {
        if (tileLoader != null) {
            tileLoader.shutdownNow();
            tileLoader = null;
        }
    }

    /** Drops the tile images; the ones still shown are asked for again. */
    public void onLowMemory() {
        for (TileOverlay overlay : map.tileOverlays) {
            overlay.clearTileCache();
        }
    }

    /** Like the real map, whose inner views match their parent, it takes all the room it is offered. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        map.notifyCameraChange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        canvas.drawColor(map.mapType == 2 || map.mapType == 4 ? 0xFF37474F : 0xFFEDEAE2);
        drawTiles(canvas, projection);
        for (Polygon polygon : map.polygons) {
            polygon.draw(canvas, projection);
        }
        for (Polyline polyline : map.polylines) {
            polyline.draw(canvas, projection);
        }
        for (Marker marker : map.markers) {
            marker.draw(canvas, projection, getResources());
        }
        Location location = map.getMyLocation();
        if (location != null) {
            Point point = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(point.x, point.y, 6 * density, paint);
        }
        drawInfoWindow(canvas, projection);
        if (map.uiSettings.zoomControlsEnabled) {
            float size = 36 * density, margin = 8 * density;
            zoomIn.set(getWidth() - margin - size, getHeight() - margin - 2 * size, getWidth() - margin, getHeight() - margin - size);
            zoomOut.set(zoomIn.left, zoomIn.bottom, zoomIn.right, zoomIn.bottom + size);
            drawBox(canvas, zoomIn, "+");
            drawBox(canvas, zoomOut, "-");
        }
    }

    /** The tiles of zoom floor(camera zoom) that the view shows, scaled to the camera's zoom. */
    private void drawTiles(Canvas canvas, Projection projection) {
        if (map.tileOverlays.isEmpty()) {
            return;
        }
        if (tileLoader == null) {
            tileLoader = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "MapView tiles");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        int zoom = (int) Math.floor(projection.zoom);
        int count = 1 << zoom;
        double size = projection.worldSize / count;
        double left = projection.centerX - getWidth() / 2.0, top = projection.centerY - getHeight() / 2.0;
        RectF place = new RectF();
        for (TileOverlay overlay : map.tileOverlays) {
            for (int y = Math.max(0, (int) Math.floor(top / size)); y < Math.min(count, Math.ceil((top + getHeight()) / size)); y++) {
                for (int x = (int) Math.floor(left / size); x < Math.ceil((left + getWidth()) / size); x++) {
                    Bitmap tile = overlay.getTileBitmap(Math.floorMod(x, count), y, zoom, tileLoader);
                    if (tile != null) {
                        place.set((float) (x * size - left), (float) (y * size - top), (float) ((x + 1) * size - left), (float) ((y + 1) * size - top));
                        canvas.drawBitmap(tile, null, place, paint);
                    }
                }
            }
        }
    }

    private void drawInfoWindow(Canvas canvas, Projection projection) {
        Marker marker = map.infoWindowMarker;
        infoWindow = null;
        if (marker == null || marker.getTitle() == null || !map.markers.contains(marker)) {
            return;
        }
        RectF bounds = marker.getBounds(projection, getResources());
        paint.setTextSize(14 * density);
        float halfWidth = paint.measureText(marker.getTitle()) / 2 + 8 * density;
        infoWindow = new RectF(bounds.centerX() - halfWidth, bounds.top - 32 * density, bounds.centerX() + halfWidth, bounds.top - 4 * density);
        drawBox(canvas, infoWindow, marker.getTitle());
    }

    private void drawBox(Canvas canvas, RectF box, String text) {
        paint.setColor(0xF0FFFFFF);
        canvas.drawRect(box, paint);
        paint.setColor(0xFF212121);
        paint.setTextSize(Math.min(14 * density, box.height() * 0.6f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                Marker touched = markerAt(x, y);
                dragged = touched != null && touched.isDraggable() ? touched : null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                Projection projection = map.getProjection();
                if (dragged != null) {
                    dragged.setPosition(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
                } else {
                    LatLng target = projection.fromScreenLocation(
                            new Point(Math.round(getWidth() / 2f - (x - lastX)), Math.round(getHeight() / 2f - (y - lastY))));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, map.getCameraPosition().zoom));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    tap(x, y);
                }
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        if (map.uiSettings.zoomControlsEnabled && (zoomIn.contains(x, y) || zoomOut.contains(x, y))) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, camera.zoom + (zoomIn.contains(x, y) ? 1 : -1)));
        } else if (infoWindow != null && infoWindow.contains(x, y)) {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(map.infoWindowMarker);
            }
        } else {
            Marker marker = markerAt(x, y);
            if (marker == null || map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                map.infoWindowMarker = marker;
                invalidate();
            }
        }
    }

    /** The topmost marker drawn at (x, y), or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.getPosition() != null && marker.getBounds(projection, getResources()).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }
}
