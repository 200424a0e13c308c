/*
 * Stand-in for Google Play services' maps Polygon (play-services-maps): a closed shape the map
 * fills and outlines.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> owner;
    private final View view;
    private final List<LatLng> points;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Made by GoogleMap.addPolygon, which hands over its list of polygons and its view. */
    public Polygon(PolygonOptions options, List<Polygon> owner, View view) {
        this.owner = owner;
        this.view = view;
        points = new ArrayList<>(options.points);
        fill.setColor(options.fillColor);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(options.strokeWidth);
        stroke.setColor(options.strokeColor);
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }

    /** Stand-in plumbing, not Play services API. */
    public void draw(Canvas canvas, Projection projection) {
        Path path = Polyline.path(points, projection);
        path.close();
        canvas.drawPath(path, fill);
        canvas.drawPath(path, stroke);
    }
}
