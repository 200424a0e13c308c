/*
 * Stand-in for Google Play services' maps Polyline (play-services-maps): a line the map draws
 * through its points.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final View view;
    private final List<LatLng> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Made by GoogleMap.addPolyline, which hands over its list of polylines and its view. */
    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        this.owner = owner;
        this.view = view;
        points = new ArrayList<>(options.points);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.width);
        paint.setColor(options.color);
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }

    /** Stand-in plumbing, not Play services API. */
    public void draw(Canvas canvas, Projection projection) {
        canvas.drawPath(path(points, projection), paint);
    }

    static Path path(List<LatLng> points, Projection projection) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        return path;
    }
}
