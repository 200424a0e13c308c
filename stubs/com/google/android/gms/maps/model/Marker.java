/*
 * Stand-in for Google Play services' maps Marker (play-services-maps): a point on the map, drawn
 * with its icon with the bottom centre on the point, or without an icon as a plain red dot.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final View view;
    private final String title;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private LatLng position;

    /** Made by GoogleMap.addMarker, which hands over its list of markers and its view. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = options.position;
        title = options.title;
        icon = options.icon;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }

    /** Stand-in plumbing, not Play services API: where the marker is drawn on the screen. */
    public RectF getBounds(Projection projection, Resources resources) {
        Point point = projection.toScreenLocation(position);
        Bitmap bitmap = icon == null ? null : icon.getBitmap(resources);
        float halfWidth = bitmap != null ? bitmap.getWidth() / 2f : 8 * resources.getDisplayMetrics().density;
        float height = bitmap != null ? bitmap.getHeight() : 2 * halfWidth;
        return new RectF(point.x - halfWidth, point.y - height, point.x + halfWidth, point.y);
    }

    /** Stand-in plumbing, not Play services API. */
    public void draw(Canvas canvas, Projection projection, Resources resources) {
        if (position == null) {
            return;
        }
        RectF bounds = getBounds(projection, resources);
        Bitmap bitmap = icon == null ? null : icon.getBitmap(resources);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE53935);
            canvas.drawOval(bounds, paint);
        }
    }
}
